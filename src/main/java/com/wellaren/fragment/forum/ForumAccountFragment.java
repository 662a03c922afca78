/*
 * Shows a forum module's account page as two card lists: one with account actions (sign in, sign
 * up, messages, conversations, profile, sign out) and one with forum info (people, statistics).
 * onActivityCreated reads the module id, looks up the forum session, hides both cards and starts
 * LoadAccountTask. That task loads the forum config and, when no user is cached, logs in with
 * stored credentials and loads the user. Its onPostExecute then builds both card lists from the
 * session state, shows the cards, rebuilds the options menu and fades out the progress bar. Row
 * taps are routed by each row's string key to a forum activity, always passing the module id, and
 * sign-out clears local credentials before ending the server session in SignOutTask.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.easy.salad.recipes.book.gongadev.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners itself, so the search field set up in onCreateOptionsMenu
 * reports submits and closes straight back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
   /**
    * Application context cast to ApplicationContext; it gives access to the config, forum and
    * credential managers. onCreate sets it, and onCreateView and every later callback read it.
    */
   protected ApplicationContext appContext;
   /**
    * Read from the fragment arguments in onActivityCreated. It is passed as "ARG_MODULE_ID" to
    * each forum activity launched from here and to the manager's load and sign-out calls.
    */
   protected long moduleId;
   /**
    * Session for this module, looked up once per onActivityCreated. The card lists read its
    * config, user and flags each time they are built, and the sign-out dialog sets its user to
    * null.
    */
   private ForumSession forum;

   private CardViewNative accountCard;
   private CardViewNative forumCard;
   /**
    * Most recent load task; the refresh menu item checks its status so a second load is not
    * started while one is still running.
    */
   private ForumAccountFragment.LoadAccountTask loadTask;

   private SearchView searchView;
   /**
    * Stays null until onCreateOptionsMenu finds the search item; onQueryTextSubmit collapses it
    * after launching a search.
    */
   protected MenuItem searchItem = null;

   /**
    * setHasOptionsMenu must be called here, or onCreateOptionsMenu is never called for this
    * fragment. appContext is also set here, before onCreateView reads the theme from it.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
   }

   /**
    * Chooses the layout by theme: only the exact string "DARK" selects the dark layout, and any
    * other value, including different casing, gets the light one. The view is inflated with no
    * parent, so it is not attached here.
    */
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return this.appContext.configManager.config.PrimaryBgColor.equals("DARK")?inflater.inflate(R.layout.forum_account_dark, null):inflater.inflate(R.layout.forum_account_light, null);
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Bundle.getLong returns 0 when the key is absent, so a fragment created without
      // "ARG_MODULE_ID" looks up module 0.
      this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
      this.forum = this.appContext.forumManager.getForum(this.moduleId);
      // Looks the cards up in the activity's view hierarchy, not the fragment's view, so the
      // fragment view must already be attached there.
      this.accountCard = this.getActivity().findViewById(R.id.card_account);
      // Both cards stay hidden until the first load finishes, so they never appear empty.
      this.accountCard.setVisibility(View.GONE);
      this.forumCard = this.getActivity().findViewById(R.id.card_forum);
      this.forumCard.setVisibility(View.GONE);
      this.loadTask = new ForumAccountFragment.LoadAccountTask();
      // A fresh load starts each time the activity is created, which also covers re-creation after
      // a configuration change.
      this.loadTask.execute();
   }

   /**
    * The search item is shown only when the session allows guest search or is signed in, and only
    * when the host is MainActivity. If either check fails, the item is hidden. Any exception in
    * this method is logged, and the menu keeps whatever has already been applied.
    */
   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
      super.onCreateOptionsMenu(menu, menuInflater);
      menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

      try {
         MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
         this.searchItem = menu.findItem(R.id.menu_search);
         if((this.forum.isGuestSearchAllowed() || this.forum.isSignedIn()) && this.getActivity() instanceof MainActivity) {
            this.searchItem.setVisible(true);
            this.searchView = (SearchView) this.searchItem.getActionView();

            // A separate try block, so a failure while configuring the search view still lets the
            // icon colours below be applied.
            try {
               this.searchView.setIconifiedByDefault(true);
               this.searchView.setQueryHint(this.getString(R.string.search_hint));
               // Searchable info is attached only when the system search service is available.
               // Either way, this fragment still receives submits through the listener set below.
               SearchManager searchManager = (SearchManager)this.appContext.getSystemService(Context.SEARCH_SERVICE);
               if(searchManager != null) {
                  SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                  this.searchView.setSearchableInfo(info);
               }

               this.searchView.setOnQueryTextListener(this);
               this.searchView.setOnCloseListener(this);
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
            }

            // White icons on dark action bars, black icons otherwise
            if(ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
               // Reached when ColorUtils reports white as the contrast colour for
               // ActionBarBgColor. That string must be one Color.parseColor accepts, or the thrown
               // exception goes to the outer handler and both icons keep their inflated look.
               // Icons are recoloured only in the branch where search is visible.
               refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
               this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
            } else {
               refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
               this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
            }
         } else {
            this.searchItem.setVisible(false);
         }
      } catch (Exception ex) {
         ExceptionLogger.log(ex);
      }

   }

   /**
    * Refresh starts a new load only if none exists or the last one reports FINISHED. A load still
    * running is left alone, so repeated taps do not stack requests. Every item, refresh included,
    * still falls through to super for the return value.
    */
   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         case R.id.menu_refresh:
            if(this.loadTask == null || this.loadTask.status == BaseTask.Status.FINISHED) {
               this.loadTask = new ForumAccountFragment.LoadAccountTask();
               this.loadTask.execute();
            }
            break;
         default:
      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Only request code 111 reloads the account, whatever the result code or data; every other
    * request code is ignored here.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(requestCode == 111) {
         this.loadTask = new ForumAccountFragment.LoadAccountTask();
         this.loadTask.execute();
      }

   }

   /**
    * Returning false leaves SearchView's default close behaviour, clearing and iconifying the
    * field, in place.
    */
   @Override
   public final boolean onClose() {
      return false;
   }

   /**
    * Opens the search activity with the module id and the query text, then collapses the search
    * item. Returning true marks the query as handled, so SearchView does not also fire its own
    * search intent.
    */
   @Override
   public final boolean onQueryTextSubmit(String query) {
      Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
      intent.putExtra("ARG_MODULE_ID", this.moduleId);
      intent.putExtra("ARG_SEARCH_QUERY", query);
      this.appContext.startActivity(intent);
      this.searchItem.collapseActionView();
      return true;
   }

   /**
    * Returning false keeps SearchView's default handling while the user types; nothing is filtered
    * live.
    */
   @Override
   public final boolean onQueryTextChange(String newText) {
      return false;
   }

   /**
    * Loads whatever the account cards need, then rebuilds both cards. onPostExecute does not read
    * the Boolean that loadAccount returns, so after a failed load the cards still show whatever
    * state the session holds.
    */
   private final class LoadAccountTask extends BaseTask {
      private LoadAccountTask() {
      }

      @Override
      protected final Object doInBackground() {
         return this.loadAccount();
      }

      @Override
      protected final void onPostExecute(Object obj) {
         // If the fragment was detached while the load ran, nothing is touched, which keeps
         // getString and getActivity from running without a host.
         if(ForumAccountFragment.this.isAdded()) {
            // Builds a new list on every load, so the rows match the sign-in state at that moment.
            // setCard is used only while the view has no card; later loads hand the list to the
            // view's a method.
            ForumAccountFragment.AccountCardList accountList = ForumAccountFragment.this.new AccountCardList(ForumAccountFragment.this.appContext);
            accountList.w();
            if(ForumAccountFragment.this.accountCard.getCard() == null) {
               ForumAccountFragment.this.accountCard.setCard(accountList);
            } else {
               ForumAccountFragment.this.accountCard.a(accountList);
            }

            ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
            ForumAccountFragment.ForumInfoCardList infoList = ForumAccountFragment.this.new ForumInfoCardList(ForumAccountFragment.this.appContext);
            infoList.w();
            if(ForumAccountFragment.this.forumCard.getCard() == null) {
               ForumAccountFragment.this.forumCard.setCard(infoList);
            } else {
               ForumAccountFragment.this.forumCard.a(infoList);
            }

            ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
            // The menu was built before this load; search depends on the loaded config and user.
            ForumAccountFragment.this.getActivity().invalidateOptionsMenu();

            // Fade out the progress bar once the cards are shown
            try {
               // getView can be null once the view is destroyed; in that case the progress bar is
               // simply left as it is.
               if(ForumAccountFragment.this.getView() != null) {
                  ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
                  Animation animation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                  // Animations do not change a view's visibility, so the listener sets the bar to
                  // GONE when the fade ends; otherwise it would reappear at full opacity.
                  animation.setAnimationListener(ForumAccountFragment.this.new FadeOutListener(progressBar));
                  progressBar.startAnimation(animation);
               }
            } catch (Exception ex) {
               ExceptionLogger.log(ex);
            }
         }

      }

      @Override
      protected final void onCancelled() {
      }

      /**
       * Shows the progress bar before loading. If the view is gone, the resulting exception is
       * only logged and the load still runs.
       */
      @Override
      protected final void onPreExecute() {
         try {
            ForumAccountFragment.this.getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
         } catch (Exception ex) {
            ExceptionLogger.log(ex);
         }

      }

      /**
       * Returns true unless a step throws. The first failure skips every later step and returns
       * false; for example, if loadConfig throws, login and loadUser never run. The config is
       * loaded before the user, and neither step repeats once its value is set.
       */
      private Boolean loadAccount() {
         Boolean ret = true;

         try {
            if(ForumAccountFragment.this.forum.config == null) {
               ForumAccountFragment.this.appContext.forumManager.loadConfig(ForumAccountFragment.this.moduleId);
            }

            // Login happens only when no user is cached and the manager reports it is not logged
            // in. The user name and password come from the credential manager for this session.
            if(ForumAccountFragment.this.forum.user == null) {
               if(!ForumAccountFragment.this.appContext.forumManager.isLoggedIn()) {
                  String userName = ForumAccountFragment.this.appContext.credentialManager.getUserName(ForumAccountFragment.this.forum);
                  String password = ForumAccountFragment.this.appContext.credentialManager.getPassword(ForumAccountFragment.this.forum);
                  ForumAccountFragment.this.appContext.forumManager.login(userName, password);
               }

               // Runs whenever the session has no user, including when login was skipped because
               // the manager was already logged in.
               ForumAccountFragment.this.appContext.forumManager.loadUser(ForumAccountFragment.this.moduleId);
            }
         } catch (Exception ex) {
            ExceptionLogger.log(ex);
            ret = false;
         }

         return ret;
      }
   }

   /**
    * Holds the progress bar given by onPostExecute; only the end-of-animation hook does anything.
    */
   final class FadeOutListener implements Animation.AnimationListener {
      private ProgressBar progressBar;

      public FadeOutListener(ProgressBar progressBar) {
         this.progressBar = progressBar;
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
         this.progressBar.setVisibility(View.GONE);
      }
   }

   /**
    * Account card: c() decides which rows exist from sign-in state and config, a(row, view) binds
    * one row to its view, a() builds the header, and d() picks the row layout by theme.
    */
   public final class AccountCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {
      /**
       * Replaced by a new list on each c() call, so rows never carry over between builds.
       */
      private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

      public AccountCardList(Context context) {
         super(context);
      }

      @Override
      protected final void b() {
         this.a(false);
      }

      /**
       * Example: a signed-out user whose config has signUpEnabled "1" gets SIGNIN then SIGNUP. A
       * signed-in user on a forum that supports messages and conversations gets MESSAGE,
       * CONVERSATION, PROFILE, SIGNOUT, in that order.
       */
      @Override
      protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
         this.items = new ArrayList<>();
         if(!ForumAccountFragment.this.forum.isSignedIn()) {
            ForumAccountFragment.AccountCardList.AccountRowItem signInItem = this.new AccountRowItem(this);
            signInItem.label = ForumAccountFragment.this.getString(R.string.sign_in);
            signInItem.key = "SIGNIN";
            signInItem.iconResId = R.drawable.ic_person_grey600_18dp;
            this.items.add(signInItem);
         }

         ForumSession session = ForumAccountFragment.this.forum;
         // Sign-up needs a loaded config whose signUpEnabled is exactly "1". A null config, a null
         // value or any other string, such as "0", hides the row.
         if(!session.isSignedIn() && session.config != null && session.config.signUpEnabled != null && session.config.signUpEnabled.equals("1")) {
            ForumAccountFragment.AccountCardList.AccountRowItem signUpItem = this.new AccountRowItem(this);
            signUpItem.label = ForumAccountFragment.this.getString(R.string.sign_up);
            signUpItem.key = "SIGNUP";
            signUpItem.iconResId = R.drawable.ic_person_grey600_18dp;
            this.items.add(signUpItem);
         }

         if(ForumAccountFragment.this.forum.isSignedIn() && ForumAccountFragment.this.forum.isMessageSupported()) {
            ForumAccountFragment.AccountCardList.AccountRowItem messageItem = this.new AccountRowItem(this);
            messageItem.label = ForumAccountFragment.this.getString(R.string.messages);
            messageItem.key = "MESSAGE";
            messageItem.iconResId = R.drawable.ic_message_grey600_18dp;
            this.items.add(messageItem);
         }

         if(ForumAccountFragment.this.forum.isSignedIn() && ForumAccountFragment.this.forum.isConversationSupported()) {
            ForumAccountFragment.AccountCardList.AccountRowItem conversationItem = this.new AccountRowItem(this);
            conversationItem.label = ForumAccountFragment.this.getString(R.string.conversations);
            conversationItem.key = "CONVERSATION";
            conversationItem.iconResId = R.drawable.ic_message_grey600_18dp;
            this.items.add(conversationItem);
         }

         {
            // One variable is reused for both the profile row and the sign-out row; both are added
            // only when signed in.
            ForumAccountFragment.AccountCardList.AccountRowItem signOutItem;
            if(ForumAccountFragment.this.forum.isSignedIn()) {
               signOutItem = this.new AccountRowItem(this);
               signOutItem.label = ForumAccountFragment.this.getString(R.string.profile);
               signOutItem.key = "PROFILE";
               signOutItem.iconResId = R.drawable.ic_account_circle_grey600_48dp;
               this.items.add(signOutItem);
            }

            if(ForumAccountFragment.this.forum.isSignedIn()) {
               signOutItem = this.new AccountRowItem(this);
               signOutItem.label = ForumAccountFragment.this.getString(R.string.sign_out);
               signOutItem.key = "SIGNOUT";
               signOutItem.iconResId = R.drawable.ic_person_grey600_18dp;
               this.items.add(signOutItem);
            }

         }

         return this.items;
      }

      /**
       * convertView must come from the layout chosen by d(), which holds row_label, row_value and
       * icon. Every row built in c() leaves value null, and TextView shows null as empty text.
       */
      @Override
      public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row, View convertView) {
         TextView label = convertView.findViewById(R.id.row_label);
         TextView value = convertView.findViewById(R.id.row_value);
         ImageView icon = convertView.findViewById(R.id.icon);
         ForumAccountFragment.AccountCardList.AccountRowItem item = (ForumAccountFragment.AccountCardList.AccountRowItem)row;
         label.setText(item.label);
         value.setText(item.value);
         icon.setImageResource(item.iconResId);
         // Tints every row icon with one fixed colour at alpha 200 of 255, whatever the icon's own
         // colour.
         icon.setColorFilter(Color.argb(200, 60, 178, 239));
         return convertView;
      }

      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         ForumAccountFragment.AccountCardList.AccountHeaderCard header = this.new AccountHeaderCard(this.v);
         // The user name becomes the header title only when signed in and the name is non-empty.
         // Otherwise the title is the generic account string and imageUrl stays null, so the
         // header shows the default avatar.
         if(ForumAccountFragment.this.forum.isSignedIn() && !TextUtils.isEmpty(ForumAccountFragment.this.forum.user.userName)) {
            header.A = ForumAccountFragment.this.forum.user.userName;
            header.imageUrl = ForumAccountFragment.this.forum.user.avatarUrl;
         } else {
            header.A = ForumAccountFragment.this.getString(R.string.account);
         }

         return header;
      }

      /**
       * Row layout follows the same "DARK" test as onCreateView, so rows match the page theme.
       */
      @Override
      public final int d() {
         return ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
      }

      /**
       * Header with an avatar and a title, both themed from the app config.
       */
      public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
         public String imageUrl;

         public AccountHeaderCard(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         /**
          * Does nothing if the view is null, and skips the avatar or title when their views are
          * missing. Image loading errors are logged and do not stop the title from being set.
          */
         @Override
         public final void a(View view) {
            if(view != null) {
               SimpleDraweeView draweeView = view.findViewById(R.id.card_header_ico);
               if(draweeView != null) {
                  try {
                     // A null or empty URL loads the bundled default avatar that matches the
                     // theme; otherwise the image loads from imageUrl. Each controller is built
                     // with the view's current controller as the old one, so Fresco can reuse it.
                     if(TextUtils.isEmpty(this.imageUrl)) {
                        if(ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                           draweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setTapToRetryEnabled(false).setOldController(draweeView.getController()).build());
                        } else {
                           draweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setTapToRetryEnabled(false).setOldController(draweeView.getController()).build());
                        }
                     } else {
                        draweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setTapToRetryEnabled(false).setOldController(draweeView.getController()).build());
                     }
                  } catch (Exception ex) {
                     ExceptionLogger.log(ex);
                  }
               }

               TextView title = view.findViewById(R.id.card_header_title);
               if(title != null) {
                  title.setText(this.A);
                  // The title colour follows the same "DARK" test used for the layouts.
                  if(ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                     title.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     title.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                  }
               }
            }

         }
      }

      /**
       * Plain data for one account row. The listener registered in the constructor reads key to
       * decide what a tap does.
       */
      public final class AccountRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
         public String label;
         public String value;
         public int iconResId;
         public String key;

         public AccountRowItem(it.gmariotti.cardslib.library.a.b_2 card) {
            super(card);
            this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
               @Override
               public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row) {
                  // Every row built in c() sets key, so equals runs on a non-null string. A key
                  // matching no branch does nothing.
                  ForumAccountFragment.AccountCardList.AccountRowItem item = (ForumAccountFragment.AccountCardList.AccountRowItem)row;
                  if(item.key.equals("MESSAGE")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumMessageActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  } else if(item.key.equals("CONVERSATION")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumConversationActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  } else if(item.key.equals("SETTINGS")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSettingsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  } else if(item.key.equals("PEOPLE")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  } else if(item.key.equals("PROFILE")) {
                     // Signed-in state is checked again at tap time; if the session is no longer
                     // signed in, the tap does nothing. Otherwise the profile opens with the
                     // user's name and id.
                     if(ForumAccountFragment.this.forum.isSignedIn()) {
                        Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumProfileActivity.class);
                        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                        intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.forum.user.userName);
                        intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.forum.user.userId);
                        ForumAccountFragment.this.appContext.startActivity(intent);
                     }
                  } else if(item.key.equals("SIGNIN")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignInActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     // Sign-in is started through the host activity with request code 3, and
                     // sign-up below with 7.
                     ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                  } else if(item.key.equals("SIGNUP")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignUpActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                  } else if(item.key.equals("SIGNOUT")) {
                     (new AlertDialog.Builder(ForumAccountFragment.this.getActivity())).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                           // On Yes, the cached user and stored credentials are cleared at once on
                           // the main thread. The server sign-out then runs in SignOutTask, and
                           // navigation refreshes without waiting for it. The host must be a
                           // MainActivity for the cast. No just dismisses the dialog.
                           ForumAccountFragment.this.forum.user = null;
                           ForumAccountFragment.this.appContext.credentialManager.setUserName(ForumAccountFragment.this.forum, null);
                           ForumAccountFragment.this.appContext.credentialManager.setPassword(ForumAccountFragment.this.forum, null);
                           (ForumAccountFragment.this.new SignOutTask()).execute();
                           ((MainActivity)ForumAccountFragment.this.getActivity()).refreshNavigation();
                        }
                     }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                  }

               }
            });
         }
      }
   }

   /**
    * Ends the server session for this module, then drops the manager's session cookies and token.
    * signedOut records what signOut returned.
    */
   private final class SignOutTask extends BaseTask {
      private boolean signedOut;

      private SignOutTask() {
      }

      @Override
      protected final Object doInBackground() {
         this.signedOut = ForumAccountFragment.this.appContext.forumManager.signOut(ForumAccountFragment.this.moduleId);
         ForumManager forumManager = ForumAccountFragment.this.appContext.forumManager;
         // Cookies and token are cleared whether signOut returned true or false, so the app drops
         // its session either way.
         forumManager.sessionCookies = null;
         forumManager.sessionToken = null;
         return null;
      }

      @Override
      protected final void onPostExecute(Object obj) {
         try {
            ForumAccountFragment.this.isAdded();
         } catch (Exception ex) {
            ExceptionLogger.log(ex);
         }

      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPreExecute() {
      }
   }

   /**
    * Forum info card built the same way as the account card, from the session's config,
    * restriction flag and sign-in state.
    */
   public final class ForumInfoCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {
      private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

      public ForumInfoCardList(Context context) {
         super(context);
      }

      @Override
      protected final void b() {
         this.a(false);
      }

      /**
       * The people row needs a loaded config and an unrestricted forum, plus either
       * guestPeopleEnabled exactly "1" or a signed-in user. For example, a signed-out user with
       * guestPeopleEnabled "0" gets only the statistics row.
       */
      @Override
      protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
         this.items = new ArrayList<>();
         ForumSession forumSession = ForumAccountFragment.this.forum;
         // People are listed when guests may see them or the user is signed in
         boolean canSeeUsers = forumSession.config != null && !forumSession.isRestricted() && (forumSession.config.guestPeopleEnabled != null && forumSession.config.guestPeopleEnabled.equals("1") || forumSession.isSignedIn());
         if(canSeeUsers) {
            ForumAccountFragment.ForumInfoCardList.ForumRowItem peopleItem = this.new ForumRowItem(this);
            peopleItem.label = ForumAccountFragment.this.getString(R.string.people);
            peopleItem.key = "PEOPLE";
            peopleItem.iconResId = R.drawable.ic_group_grey600_48dp;
            this.items.add(peopleItem);
         }

         // The statistics row is always added, so this list always has at least one row, even with
         // no config.
         ForumAccountFragment.ForumInfoCardList.ForumRowItem rowItem = this.new ForumRowItem(this);
         rowItem.label = ForumAccountFragment.this.getString(R.string.statistics);
         rowItem.key = "STATISTICS";
         rowItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
         this.items.add(rowItem);
         return this.items;
      }

      /**
       * Binds a row just as the account card does, with the same fixed tint and an empty value
       * text.
       */
      @Override
      public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row, View convertView) {
         TextView label = convertView.findViewById(R.id.row_label);
         TextView value = convertView.findViewById(R.id.row_value);
         ImageView icon = convertView.findViewById(R.id.icon);
         ForumAccountFragment.ForumInfoCardList.ForumRowItem item = (ForumAccountFragment.ForumInfoCardList.ForumRowItem)row;
         label.setText(item.label);
         value.setText(item.value);
         icon.setImageResource(item.iconResId);
         icon.setColorFilter(Color.argb(200, 60, 178, 239));
         return convertView;
      }

      /**
       * The header title is always the fixed forum string; imageUrl is not set here.
       */
      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         ForumAccountFragment.ForumInfoCardList.ForumHeaderCard header = this.new ForumHeaderCard(this.v);
         header.A = ForumAccountFragment.this.getString(R.string.forum);
         return header;
      }

      @Override
      public final int d() {
         return ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
      }

      /**
       * Header for the forum card. Unlike the account header, an empty imageUrl hides the icon
       * view instead of showing a default avatar.
       */
      public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {
         public String imageUrl;

         public ForumHeaderCard(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         @Override
         public final void a(View view) {
            if(view != null) {
               SimpleDraweeView draweeView = view.findViewById(R.id.card_header_ico);
               if(draweeView != null) {
                  try {
                     if(TextUtils.isEmpty(this.imageUrl)) {
                        // A null or empty URL hides the icon view entirely.
                        draweeView.setVisibility(View.GONE);
                     } else {
                        draweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setTapToRetryEnabled(false).setOldController(draweeView.getController()).build());
                     }
                  } catch (Exception ex) {
                     ExceptionLogger.log(ex);
                  }
               }

               TextView title = view.findViewById(R.id.card_header_title);
               if(title != null) {
                  title.setText(this.A);
                  if(ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                     title.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     title.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                  }
               }
            }

         }
      }

      /**
       * Row data for the forum card; a tap opens statistics or people, depending on key.
       */
      public final class ForumRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
         public String label;
         public String value;
         public int iconResId;
         public String key;

         public ForumRowItem(it.gmariotti.cardslib.library.a.b_2 card) {
            super(card);
            this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
               @Override
               public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row) {
                  ForumAccountFragment.ForumInfoCardList.ForumRowItem item = (ForumAccountFragment.ForumInfoCardList.ForumRowItem)row;
                  // Both branches pass only the module id. A key matching neither branch does
                  // nothing.
                  if(item.key.equals("STATISTICS")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumStatisticsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  } else if(item.key.equals("PEOPLE")) {
                     Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  }

               }
            });
         }
      }
   }
}
