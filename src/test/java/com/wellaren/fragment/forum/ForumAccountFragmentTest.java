/*
 * Robolectric tests that drive MainActivity's account screen against a ForumServer. They check the
 * rows of the account and forum cards, the menu items, the screens the rows start, and sign-in and
 * sign-out. The static helpers, which AppLauncher also uses, start the activity, run the main
 * looper until the background load ends, read a card's rows, and click a row by its label. setUp
 * starts a new server and points the configured server URL at it before any activity is built;
 * tearDown stops it.
 */
package com.wellaren.fragment.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.easy.salad.recipes.book.gongadev.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;

import forum.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
// The image library shows its images only when drawn with Android's own graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumAccountFragmentTest {
   /**
    * A new server is made for each test, so changes to its data stay inside one test.
    */
   private ForumServer server;
   private ApplicationContext app;

   @Before
   public void setUp() throws Exception {
      // The server is built with port 0, and its url is read back on the next lines instead of
      // being fixed.
      this.server = new ForumServer(0);
      this.app = (ApplicationContext)RuntimeEnvironment.getApplication();
      // This must come before start(): ForumManager copies the URL into each ForumSession when the
      // session is first made.
      this.app.configManager.config.ForumServerUrl = this.server.url;
   }

   @After
   public void tearDown() {
      // Runs even when the test has failed, so no server outlives its test.
      this.server.stop();
   }

   /** Starts MainActivity as the launcher does and waits for its first load. */
   static MainActivity start() throws Exception {
      // setup() takes the activity through create, start and resume, so onCreate's
      // refreshNavigation begins the first load.
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      ForumAccountFragmentTest.awaitLoad(activity);
      return activity;
   }

   /** Runs the main looper, while the app's background work goes on, until done holds after a run or 300 runs pass. */
   static void waitUntil(BooleanSupplier done) throws Exception {
      // Each try moves the simulated clock on by 50 ms and then sleeps 10 ms of real time. 300
      // tries therefore wait for at most about 3 s of real time. Running out of tries does not
      // fail here; callers assert afterwards.
      for(int tries = 0; tries < 300; tries++) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         if(done.getAsBoolean()) {
            break;
         }

         // idleFor runs only main-looper work, so this real sleep gives the background threads
         // time to move on.
         Thread.sleep(10);
      }
   }

   /** Waits until the load has shown both cards and the progress bar has faded out. */
   static void awaitLoad(Activity activity) throws Exception {
      ForumAccountFragmentTest.waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
      // Fails here if the 300 tries ran out with the progress bar still showing.
      assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
   }

   /** The header's title, then each row's label. */
   static List<String> rows(Activity activity, int cardId) {
      ViewGroup card = (ViewGroup)activity.findViewById(cardId);
      // A hidden card fails the test instead of returning rows.
      assertEquals(View.VISIBLE, card.getVisibility());
      List<String> rows = new ArrayList<>();
      // Child 0 is the header and each later child is a row; a guest's account card gives
      // [Account, Sign in, Sign up].
      rows.add(((TextView)card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
      for(int index = 1; index < card.getChildCount(); index++) {
         rows.add(((TextView)card.getChildAt(index).findViewById(R.id.row_label)).getText().toString());
      }

      return rows;
   }

   static void click(Activity activity, int cardId, String label) {
      int index = ForumAccountFragmentTest.rows(activity, cardId).indexOf(label);
      // index > 0 excludes the header title and the -1 for a missing label, so only a real row can
      // be clicked.
      assertTrue("No row " + label, index > 0);
      ((ViewGroup)activity.findViewById(cardId)).getChildAt(index).performClick();
   }

   /** Clicks the row and checks that it started the screen for the forum module. */
   static Intent assertStarts(Activity activity, int cardId, String label, Class<?> screen) {
      ForumAccountFragmentTest.click(activity, cardId, label);
      // The intent is read from the application's shadow, where starts made through the
      // application are recorded; rows started for a result show up on the activity's shadow
      // instead, as in signIn.
      Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(screen.getName(), intent.getComponent().getClassName());
      // Every row is expected to pass module 1, the forum module id used throughout these tests.
      assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
      return intent;
   }

   /** Signs in through the Sign in row and the form, and delivers the form's result to MainActivity. */
   static void signIn(MainActivity activity, String userName, String password) throws Exception {
      ForumAccountFragmentTest.click(activity, R.id.card_account, "Sign in");
      ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
      // Request code 3 is one of the two codes for which MainActivity.onActivityResult rebuilds
      // the screen.
      assertEquals(3, request.requestCode);
      // The form is built from the same intent, so it reads the same ARG_MODULE_ID.
      ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
      ((EditText)form.findViewById(R.id.user_name)).setText(userName);
      ((EditText)form.findViewById(R.id.password)).setText(password);
      form.findViewById(R.id.sign_in_button).performClick();
      // Shows that the click stored the credentials and called finish.
      assertTrue(form.isFinishing());
      // The form's result code is handed to MainActivity by hand; RESULT_OK with request code 3
      // makes it call refreshNavigation.
      shadowOf(activity).receiveResult(request.intent, shadowOf(form).getResultCode(), null);
      // Waits for the rebuilt screen's load, which logs in with the stored credentials.
      ForumAccountFragmentTest.awaitLoad(activity);
   }

   /** Stores an account's credentials as the sign-in form does, without going through it. */
   private void storeAliceCredentials() {
      // Both values go under module 1, as userName_1 and password_1; the screen shows nothing new
      // until it loads again.
      this.app.credentialManager.setUserName(this.app.forumManager.getForum(1), "alice");
      this.app.credentialManager.setPassword(this.app.forumManager.getForum(1), "wonderland");
   }

   /** Waits until the account header shows an image. */
   static SimpleDraweeView awaitAvatar(Activity activity) throws Exception {
      SimpleDraweeView avatar = (SimpleDraweeView)activity.findViewById(R.id.card_header_ico);
      // hasImage becomes true as soon as any image is set, so only the waiting is done here, not
      // the check of which image it is.
      ForumAccountFragmentTest.waitUntil(() -> avatar.getHierarchy().hasImage());
      return avatar;
   }

   /** Whether the account header shows an image and the image pipeline holds the requested one. */
   static boolean showsAvatar(Activity activity, ImageRequest request) throws Exception {
      // Both parts must hold: the header shows an image, and the pipeline's bitmap memory cache
      // holds this request, which ties the shown image to the expected source, such as
      // default_avatar_light for a guest.
      return ForumAccountFragmentTest.awaitAvatar(activity).getHierarchy().hasImage() && Fresco.getImagePipeline().isInBitmapMemoryCache(request);
   }

   @Test
   public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      // With the server's default config, a guest gets Sign up and People but no Messages, Profile
      // or Sign out.
      assertEquals(List.of("Account", "Sign in", "Sign up"), ForumAccountFragmentTest.rows(activity, R.id.card_account));
      assertEquals(List.of("Forum", "People", "Statistics"), ForumAccountFragmentTest.rows(activity, R.id.card_forum));
      assertTrue(ForumAccountFragmentTest.showsAvatar(activity, ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()));
      TextView title = (TextView)activity.findViewById(R.id.card_header_title);
      assertEquals(this.app.getColor(R.color.theme_light_title), title.getCurrentTextColor());
   }

   @Test
   public void flagsOffHideSignUpAndPeople() throws Exception {
      // Sign up is off, and restricted "1" hides People even though guestPeopleEnabled is "1".
      this.server.data.getJSONObject("config").put("signUpEnabled", "0").put("guestPeopleEnabled", "1").put("restricted", "1");
      MainActivity activity = ForumAccountFragmentTest.start();
      assertEquals(List.of("Account", "Sign in"), ForumAccountFragmentTest.rows(activity, R.id.card_account));
      assertEquals(List.of("Forum", "Statistics"), ForumAccountFragmentTest.rows(activity, R.id.card_forum));
   }

   @Test
   public void serverDownStillShowsCardsSignedOut() throws Exception {
      // With the server stopped, the config load fails and config stays null, so every flag reads
      // off; both cards still show, with only Sign in and Statistics.
      this.server.stop();
      MainActivity activity = ForumAccountFragmentTest.start();
      assertEquals(List.of("Account", "Sign in"), ForumAccountFragmentTest.rows(activity, R.id.card_account));
      assertEquals(List.of("Forum", "Statistics"), ForumAccountFragmentTest.rows(activity, R.id.card_forum));
   }

   @Test
   public void darkThemeUsesDarkLayouts() throws Exception {
      // "DARK" as the primary background selects the dark layouts, checked through the root
      // background, the label colour, the title colour and the dark default avatar.
      this.app.configManager.config.PrimaryBgColor = "DARK";
      MainActivity activity = ForumAccountFragmentTest.start();
      View root = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
      assertEquals(0xFF212121, ((ColorDrawable)root.getBackground()).getColor());
      assertEquals(0xFFFFFFFF, ((TextView)activity.findViewById(R.id.row_label)).getCurrentTextColor());
      TextView title = (TextView)activity.findViewById(R.id.card_header_title);
      assertEquals(this.app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
      assertTrue(ForumAccountFragmentTest.showsAvatar(activity, ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()));
   }

   @Test
   public void refreshReloadsAndIgnoresTapsWhileLoading() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      View progress = activity.findViewById(R.id.progress);
      // The credentials are stored after the first load, so only the refresh can bring in alice.
      this.storeAliceCredentials();
      MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
      activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
      assertEquals(View.VISIBLE, progress.getVisibility());
      // The progress bar is hidden by hand while the first refresh is still running. If a second
      // refresh were accepted, it would show the bar again, so GONE afterwards proves the tap was
      // ignored.
      progress.setVisibility(View.GONE);
      activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
      assertEquals(View.GONE, progress.getVisibility());
      // The bar is shown again so that awaitLoad waits for the first refresh to end rather than
      // passing at once.
      progress.setVisibility(View.VISIBLE);
      ForumAccountFragmentTest.awaitLoad(activity);
      // When signed in, the account header's title is the user name instead of "Account".
      assertEquals("alice", ForumAccountFragmentTest.rows(activity, R.id.card_account).get(0));
   }

   @Test
   public void menuIconsFollowActionBarColour() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
      assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
      // This colour's brightness, weighted as in ColorUtils.getContrastColor, is about 221
      // (0.299·255 + 0.587·235 + 0.114·59), above the threshold of 128, and the test expects black
      // icons for it.
      this.app.configManager.config.ActionBarBgColor = "#FFEB3B";
      activity.invalidateOptionsMenu();
      // invalidateOptionsMenu only posts the rebuild; idle runs it.
      shadowOf(Looper.getMainLooper()).idle();
      MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
      assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
   }

   @Test
   public void searchSubmitStartsSearchScreenAndCollapses() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
      assertTrue(search.isVisible());
      search.expandActionView();
      ((SearchView)search.getActionView()).setQuery("salad", true);
      Intent intent = shadowOf(this.app).getNextStartedActivity();
      assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
      assertEquals("salad", intent.getStringExtra("ARG_SEARCH_QUERY"));
      // Submitting collapses the search view again.
      assertFalse(search.isActionViewExpanded());
   }

   @Test
   public void searchHiddenWhenGuestsMayNotSearch() throws Exception {
      // With guest search off and nobody signed in, the search item is hidden.
      this.server.data.getJSONObject("config").put("guestSearchEnabled", "0");
      MainActivity activity = ForumAccountFragmentTest.start();
      assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
   }

   @Test
   public void guestRowsStartTheirScreens() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      ForumAccountFragmentTest.click(activity, R.id.card_account, "Sign up");
      ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
      // Sign up uses request code 7, the other code for which MainActivity reloads.
      assertEquals(7, signUp.requestCode);
      assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
      ForumAccountFragmentTest.assertStarts(activity, R.id.card_forum, "People", ForumPeopleActivity.class);
      ForumAccountFragmentTest.assertStarts(activity, R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
   }

   @Test
   public void resultCode111Reloads() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      this.storeAliceCredentials();
      android.app.Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
      // Request code 5 does not start a reload, so the progress bar stays GONE; 111 below does
      // start one.
      fragment.onActivityResult(5, Activity.RESULT_OK, null);
      assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
      fragment.onActivityResult(111, Activity.RESULT_OK, null);
      ForumAccountFragmentTest.awaitLoad(activity);
      assertEquals("alice", ForumAccountFragmentTest.rows(activity, R.id.card_account).get(0));
   }

   @Test
   public void signInShowsTheUserAndTheirRows() throws Exception {
      // Conversations off removes that row, so the signed-in card lists the user name, Messages,
      // Profile and Sign out.
      this.server.data.getJSONObject("config").put("conversationEnabled", "0");
      MainActivity activity = ForumAccountFragmentTest.start();
      ForumAccountFragmentTest.signIn(activity, "alice", "wonderland");
      assertEquals(List.of("alice", "Messages", "Profile", "Sign out"), ForumAccountFragmentTest.rows(activity, R.id.card_account));
      // The header must show the avatar at the server's /avatar/alice.png rather than the default
      // image.
      assertTrue(ForumAccountFragmentTest.showsAvatar(activity, ImageRequest.fromUri(this.server.url + "/avatar/alice.png")));
   }

   @Test
   public void wrongPasswordStaysSignedOut() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      // The form still finishes with RESULT_OK, but the server refuses the login on reload, so the
      // guest rows come back.
      ForumAccountFragmentTest.signIn(activity, "alice", "rabbit");
      assertEquals(List.of("Account", "Sign in", "Sign up"), ForumAccountFragmentTest.rows(activity, R.id.card_account));
   }

   @Test
   public void searchShowsWhenSignedInThoughGuestsMayNotSearch() throws Exception {
      this.server.data.getJSONObject("config").put("guestSearchEnabled", "0");
      MainActivity activity = ForumAccountFragmentTest.start();
      // Once signed in, the search item shows even though guest search is off.
      ForumAccountFragmentTest.signIn(activity, "bob", "builder");
      assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
   }

   @Test
   public void signedInRowsStartTheirScreens() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      ForumAccountFragmentTest.signIn(activity, "bob", "builder");
      ForumAccountFragmentTest.assertStarts(activity, R.id.card_account, "Messages", ForumMessageActivity.class);
      // Conversations appears here because this test leaves the server's config unchanged, unlike
      // the one above.
      ForumAccountFragmentTest.assertStarts(activity, R.id.card_account, "Conversations", ForumConversationActivity.class);
      Intent profile = ForumAccountFragmentTest.assertStarts(activity, R.id.card_account, "Profile", ForumProfileActivity.class);
      assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
      // The Profile row passes the signed-in user's name and id; bob's id is "2" in the server's
      // reply.
      assertEquals("2", profile.getStringExtra("ARG_USER_ID"));
   }

   @Test
   public void signOutYesEndsTheSessionAndNoKeepsIt() throws Exception {
      MainActivity activity = ForumAccountFragmentTest.start();
      ForumAccountFragmentTest.signIn(activity, "alice", "wonderland");
      ForumManager manager = this.app.forumManager;
      ForumAccountFragmentTest.click(activity, R.id.card_account, "Sign out");
      // The negative button only closes the dialog; the session and the rows stay.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("alice", ForumAccountFragmentTest.rows(activity, R.id.card_account).get(0));
      // The session is kept so it can be replayed after signing out.
      String cookies = manager.sessionCookies;
      String token = manager.sessionToken;
      ForumAccountFragmentTest.click(activity, R.id.card_account, "Sign out");
      // The positive button signs out, which drops the credentials and the session and reloads the
      // screen.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      ForumAccountFragmentTest.awaitLoad(activity);
      assertEquals(List.of("Account", "Sign in", "Sign up"), ForumAccountFragmentTest.rows(activity, R.id.card_account));
      assertNull(this.app.credentialManager.getUserName(manager.getForum(1)));
      assertNull(this.app.credentialManager.getPassword(manager.getForum(1)));
      assertNull(manager.sessionCookies);
      assertNull(manager.sessionToken);
      // The server refuses the ended session.
      manager.sessionCookies = cookies;
      manager.sessionToken = token;
      // loadUser sends the old cookie and token; the user stays null only if the server refuses
      // them, which proves the logout reached the server.
      manager.loadUser(1);
      assertNull(manager.getForum(1).user);
   }
}
