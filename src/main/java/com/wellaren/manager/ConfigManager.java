/*
 * Reads the app's settings once, in the constructor, from a JSON raw resource into a Config whose
 * public fields the rest of the app reads directly. The reference is final, but the fields stay
 * writable, and the tests change them at runtime.
 */
package com.wellaren.manager;

import android.content.Context;

import com.easy.salad.recipes.book.gongadev.R;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Loads the app's settings from res/raw/config.json into config.
 */
public final class ConfigManager {
   public final ConfigManager.Config config = new ConfigManager.Config();

   public ConfigManager(Context context) {
      // The keys are read in order. If one is missing or the wrong type, the catch stops the
      // reading there, so that field and those after it keep their defaults of null or 0.
      try(InputStream in = context.getResources().openRawResource(R.raw.config)) {
         JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
         this.config.PrimaryBgColor = json.getString("PrimaryBgColor");
         this.config.ActionBarBgColor = json.getString("ActionBarBgColor");
         this.config.ForumModuleId = json.getLong("ForumModuleId");
         this.config.ForumServerUrl = json.getString("ForumServerUrl");
      } catch (Exception ex) {
         // Failures are only logged; construction always completes.
         ExceptionLogger.log(ex);
      }
   }

   public static final class Config {
      public String PrimaryBgColor;
      public String ActionBarBgColor;
      public long ForumModuleId;
      public String ForumServerUrl;
   }
}
