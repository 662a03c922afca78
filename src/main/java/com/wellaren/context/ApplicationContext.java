package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialManager;
import com.wellaren.manager.ForumManager;

public final class ApplicationContext extends Application {
   public ConfigManager configManager;
   public ForumManager forumManager;
   public CredentialManager credentialManager;

   @Override
   public void onCreate() {
      super.onCreate();
      // The app ships none of the image library's native code, so images are held and resized in Java.
      Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
      this.configManager = new ConfigManager(this);
      this.forumManager = new ForumManager(this.configManager);
      this.credentialManager = new CredentialManager(this);
   }

   @Override
   public void startActivity(Intent intent) {
      // Screens are started from the application context, which Android allows only in a new task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      super.startActivity(intent);
   }
}
