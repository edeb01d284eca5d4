/*
 * Shows a forum module's account state as two cards. The first card holds sign-in and sign-up
 * actions, or, when the user is signed in, messages, conversations, profile and sign-out actions.
 * The second card holds forum links. onActivityCreated reads the module id, fetches the
 * ForumModule from the app's forum manager, hides both cards and starts LoadAccountTask. That task
 * loads the forum config if it is missing and signs in with stored credentials when no user is
 * set. When it finishes, it builds fresh cards, shows them, invalidates the options menu and fades
 * out the progress bar. A refresh, request code 111 and a finished sign-out all rerun that task.
 * The cards and their row listeners read the shared `account`, `moduleId` and `appContext` fields
 * directly, so onCreate and onActivityCreated must have run before any card is built.
 */
package com.wellaren.forum.account;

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
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.bongo.trending.habari.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Null until onCreateOptionsMenu finds the search item. onQueryTextSubmit later collapses it.
     */
    protected MenuItem searchMenuItem;
    private SearchView searchView;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
	protected ApplicationContext appContext;
	/**
	 * The forum module for `moduleId`, assigned in onActivityCreated. Menu setup, both cards and
	 * every row listener read it, and the sign-out dialog clears its user.
	 */
	private ForumModule account;
    /**
     * The most recently started load. The refresh item starts another only when this is null or
     * FINISHED. Request code 111 and sign-out replace it without that check.
     */
    private LoadAccountTask accountTask;
    /**
     * Read from the "ARG_MODULE_ID" argument and passed to every launched activity under the same
     * key.
     */
    protected long moduleId;

	public ForumAccountFragment() {
        searchMenuItem = null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
		// The application context must be ApplicationContext or this cast throws. onCreateView and
		// the cards read the theme through it, so it has to be set here first.
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// Only an exact "DARK" picks the dark layout. Any other value, lowercase "dark" included,
		// falls through to the light layout.
		if (this.appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Bundle.getLong returns 0 when the key is absent, so a missing argument silently selects
        // module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        
        account = this.appContext.forumManager.getModule(moduleId);
        
        // Both cards are found through the activity's view hierarchy, not this fragment's root.
        // They stay hidden until the first load has built their content.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        
		// First load. The cards stay GONE until its onPostExecute runs.
		this.accountTask = new LoadAccountTask();
        this.accountTask.execute(new Void[0]);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
	        MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
	        searchMenuItem = menu.findItem(R.id.menu_search);
	        
	        // Search appears only when guests may search or the user is signed in, and only when
	        // hosted by MainActivity. Each finished load invalidates the menu, so this visibility
	        // is re-evaluated after sign-in or sign-out.
	        if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
	        	
	        	this.searchMenuItem.setVisible(true);
	        	
	        	this.searchView = (SearchView) this.searchMenuItem.getActionView();
	        	// This inner try means a failure while configuring the SearchView is logged and
	        	// the icons below are still tinted.
	        	try{
	        		this.searchView.setIconifiedByDefault(true);
	        		this.searchView.setQueryHint(getString(R.string.search_hint));
	                SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
	                if (searchManager != null) {
	                    // Searchable metadata comes from the host activity's component. If no
	                    // SearchManager is returned, the view is left without it.
	                    SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
	                    this.searchView.setSearchableInfo(info);
	                }
	                this.searchView.setOnQueryTextListener(this);
	                this.searchView.setOnCloseListener(this);
	        	} catch(Exception ex) {
	        		ErrorLogger.log(ex);
	        	}
	        	
		        // White icons are used when ColorUtils reports white as the contrast for the
		        // action bar colour, and black icons otherwise. The refresh icon is only re-tinted
		        // in this branch; when search is hidden it keeps the icon from the menu resource.
		        if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
		        	refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
		        	this.searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
		        } else {
		        	refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
		        	this.searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
		        }
	        } else {
				searchMenuItem.setVisible(false);
	        }
        } catch (Exception ex) {
        	// Any exception during menu setup is logged, and the menu stays as inflated.
        	ErrorLogger.log(ex);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // This guard prevents two overlapping loads from repeated taps. A task still
                // pending or running makes the tap a no-op.
                if (this.accountTask == null ||this.accountTask.status == BackgroundTask.Status.FINISHED) {
                    this.accountTask = new LoadAccountTask();
                    this.accountTask.execute(new Void[0]);
                }
                break;
        }
        // The refresh item is not reported as consumed here. The result of the superclass decides
        // the return value.
        return super.onOptionsItemSelected(item);
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 111 triggers a reload, and it does so without checking whether a
            // load is already running. Any other code is ignored.
            case 111:
                this.accountTask = new LoadAccountTask();
                this.accountTask.execute(new Void[0]);
                break;
        }
    }
	
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling. Nothing is searched
        // until the query is submitted.
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        // The query and module id go to ForumSearchActivity under "ARG_SEARCH_QUERY" and
        // "ARG_MODULE_ID".
        Intent activityIntent = new Intent(appContext, ForumSearchActivity.class);
        activityIntent.putExtra("ARG_MODULE_ID", moduleId);
        activityIntent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(activityIntent);
        // The action view is collapsed so the bar shows the search icon again on return. Returning
        // true tells the SearchView the submit is handled, so it starts no default search of its
        // own.
        this.searchMenuItem.collapseActionView();
        return true;
    }

    public boolean onClose() {
        // Returning false lets the SearchView clear and iconify itself as usual.
        return false;
    }	
	
	/**
	 * Refreshes the module's config and sign-in state, then rebuilds both cards from whatever
	 * state `account` has reached.
	 */
	private class LoadAccountTask extends BackgroundTask {
    	public LoadAccountTask() {
    	}

    	@Override
    	protected void onPreExecute() {
    		
            try{
    			// getView can be null if the view is gone. The resulting exception is logged and
    			// the load still proceeds.
    			ProgressBar progressBar = ((ProgressBar)getView().findViewById(R.id.progress));
    			progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }    		
    	}    	
    	
		@Override
		protected Object doInBackground() {
			// The result turns false on any exception, but onPostExecute ignores it and builds the
			// cards either way.
			Boolean result = true;
			try {
				// The config is loaded only when the module has none, so later refreshes reuse it.
				if (account.forumConfig == null) {
					appContext.forumManager.loadConfig(moduleId);	
				}
				
				// Restore the stored credentials before signing in
				if (account.user == null) {
					// Preferences supply the id and code only when the manager holds no account.
					// signIn runs whenever the module has no user, and an exception from any of
					// these calls ends the attempt and is logged.
					if (!appContext.forumManager.hasAccount()) {
						String accountId = appContext.preferences.getForumAccountId(account);
						String accountCode = appContext.preferences.getForumAccountCode(account);
						appContext.forumManager.setAccount(accountId, accountCode);
					}
					appContext.forumManager.signIn(moduleId);	
				}
								
			} catch (Exception ex) {
				result = false;
				ErrorLogger.log(ex);
			}
			return result;
		}
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
            // A detached fragment has no activity to render into, so nothing is rebuilt.
            if (!isAdded()) {
            	return;
            }
            
            // New card objects are built on every load so initChildren re-reads `account`. setCard
            // is used for the first binding, replaceCard after that.
            AccountCard card = new AccountCard(appContext);
            card.init();
            if (accountCard.getCard() == null) {
            	accountCard.setCard(card);
            } else {
            	accountCard.replaceCard(card);
            }
            accountCard.setVisibility(View.VISIBLE);
            
            ForumLinksCard forumCard = new ForumLinksCard(appContext);
            forumCard.init();
            if (ForumAccountFragment.this.forumCard.getCard() == null) {
            	ForumAccountFragment.this.forumCard.setCard(forumCard);
            } else {
            	ForumAccountFragment.this.forumCard.replaceCard(forumCard);
            }
            ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
            // Invalidating the menu reruns onCreateOptionsMenu, so search visibility follows the
            // new sign-in state.
            getActivity().supportInvalidateOptionsMenu();
            
            // HideProgressBar
            try{
            	// The bar fades out first. HideProgressListener sets it to GONE only when the
            	// animation ends, so it does not vanish abruptly.
            	if (getView() != null) {
	    			final ProgressBar progressBar = ((ProgressBar)getView().findViewById(R.id.progress));
	    			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	    			fadeOut.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeOut);
            	}
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
		}
    }	
    
	/**
	 * Hides the given progress bar once a fade-out finishes. The start and repeat callbacks do
	 * nothing.
	 */
	class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;
		
		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
		@Override
		public void onAnimationEnd(Animation arg0) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}
    
    /**
     * Card of account actions. Its header and rows are derived from `account` at the time init
     * runs.
     */
    public final class AccountCard extends CardWithList {

        public AccountCard(Context context) {
            super(context);
        }

        protected CardHeader initCardHeader() {
            AccountHeaderCard header = new AccountHeaderCard(getContext());
            // Example: when signed in with userName "amina", the title is "amina" and the avatar
            // is the user's URL. When signed out, or when the name is empty, the title is the
            // generic account string, avatarUrl stays null and the default avatar is shown.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
            	header.setTitle(account.user.userName);
            	header.avatarUrl = account.user.avatarUrl;
            } else {
            	header.setTitle(getString(com.bongo.trending.habari.R.string.account));
            }
            return header;
        }

        protected void initCard() {
            // With no empty view, a card that has no rows just shows its header.
            setUseEmptyView(false);
        }

        /**
         * Rows are added in a fixed order. Signed out: SIGNIN, then SIGNUP if the config's
         * signUpFlag is "1". Signed in: MESSAGE and CONVERSATION when enabled, then PROFILE and
         * SIGNOUT. Example: signed in with messages enabled and conversations disabled gives
         * MESSAGE, PROFILE, SIGNOUT. Signed out with no config gives only SIGNIN.
         */
        protected List<ListObject> initChildren() {
            rows = new ArrayList<ListObject>();
            
        	if (!account.isSignedIn()) {
	    		AccountActionRow row = new AccountActionRow(this);
	    		row.label = getString(R.string.sign_in);
	    		row.action = "SIGNIN";
	    		row.iconRes = R.drawable.ic_person_grey600_18dp;
	    		rows.add(row);	    		
        	}
        	
        	if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpFlag != null && account.forumConfig.signUpFlag.equals("1")) {
	    		AccountActionRow row = new AccountActionRow(this);
	    		row.label = getString(R.string.sign_up);
	    		row.action = "SIGNUP";
	    		row.iconRes = R.drawable.ic_person_grey600_18dp;
	    		rows.add(row);	    		
	    	}        	
        	
        	if (account.isSignedIn() && account.isMessageEnabled()) {
	    		AccountActionRow row = new AccountActionRow(this);
	    		row.label = getString(R.string.messages);
	    		row.action = "MESSAGE";
	    		row.iconRes = R.drawable.ic_message_grey600_18dp;
	    		rows.add(row);	    		
        	}
        	
        	if (account.isSignedIn() && account.isConversationEnabled()) {
	    		AccountActionRow row = new AccountActionRow(this);
	    		row.label = getString(R.string.conversations);
	    		row.action = "CONVERSATION";
	    		row.iconRes = R.drawable.ic_message_grey600_18dp;
	    		rows.add(row);	    		
        	}
        	
        	if (account.isSignedIn()) {
	    		AccountActionRow row = new AccountActionRow(this);
	    		row.label = getString(R.string.profile);
	    		row.action = "PROFILE";
	    		row.iconRes = R.drawable.ic_account_circle_grey600_48dp;
	    		rows.add(row);	    		
        	}

        	if (account.isSignedIn()) {
	    		AccountActionRow row = new AccountActionRow(this);
	    		row.label = getString(R.string.sign_out);
	    		row.action = "SIGNOUT";
	    		row.iconRes = R.drawable.ic_person_grey600_18dp;
	    		rows.add(row);	    		
        	}
            return rows;
        }

        /**
         * initChildren never sets `value`, so setText(null) leaves the value view empty. The icon
         * is tinted with alpha 200 and RGB 60, 178, 239.
         */
        public View setupChildView(ListObject cardRow, View convertView) {
            TextView label = (TextView) convertView.findViewById(com.bongo.trending.habari.R.id.row_label);
            TextView value = (TextView) convertView.findViewById(com.bongo.trending.habari.R.id.row_value);
            // The child layout must carry the support library's icon id, or `image` is null and
            // setImageResource throws.
            ImageView image = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            AccountActionRow row = (AccountActionRow) cardRow;
            label.setText(row.label);
            value.setText(row.value);
            image.setImageResource(row.iconRes);
            image.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        public int getChildLayoutId() {
        	// Uses the same exact "DARK" test as onCreateView, so the rows match the fragment's
        	// layout.
        	if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
    			return com.bongo.trending.habari.R.layout.forum_account_cardwithlist_item_dark;
            } else {
            	return com.bongo.trending.habari.R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Rebuilt from scratch on each initChildren call.
         */
        private List<ListObject> rows;

        public class AccountHeaderCard extends CardHeader {
            /**
             * A null or empty value falls back to the bundled default avatar for the current
             * theme.
             */
            public String avatarUrl;

            public AccountHeaderCard(Context context) {
                super(context, com.bongo.trending.habari.R.layout.forum_account_cardwithlist_header_main);
            }

            public void setupInnerViewElements(View view) {
                if (view == null) {
                    return;
                }
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(com.bongo.trending.habari.R.id.card_header_ico);
                if (image != null) {
                	try{
	                	// Three sources are possible: the dark default, the light default, or the
	                	// parsed avatar URL. Only the request source differs between them.
	                	if (TextUtils.isEmpty(avatarUrl)) {
	                		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
	                			AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(
	                			            ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark))
	                			               .build());
	                			// Tap-to-retry is disabled. Passing the old controller lets Fresco
	                			// reuse it when the header view is rebound.
	                			builder.setTapToRetryEnabled(false);
	                			image.setController(builder
	                			        .setOldController(image.getController()).build());
	                        } else {
	                        	AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(
	                			            ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
	                			               .build());
	                        	builder.setTapToRetryEnabled(false);
	    			        	image.setController(builder
	    			        	        .setOldController(image.getController()).build());
	                        }
	                	} else {
	                		AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(
	    			        		   ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
	    			        		   .build());
	                		builder.setTapToRetryEnabled(false);
	    					image.setController(builder
	    					        .setOldController(image.getController()).build());
	                	}
                	} catch (Exception ex) {
                		ErrorLogger.log(ex);
                	}
                }

                TextView textTitle = (TextView) view.findViewById(com.bongo.trending.habari.R.id.card_header_title);
                if (textTitle != null) {
                    // mTitle holds the text given to setTitle in initCardHeader. Its colour
                    // follows the same "DARK" theme test.
                    textTitle.setText(mTitle);
                    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                    	textTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                    	textTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                    }                    
                }
            }
        }

        /**
         * Clickable account row. The click listener dispatches on `action`, which initChildren
         * sets along with the label and icon.
         */
        public class AccountActionRow extends CardWithList.DefaultListObject {

            public AccountActionRow(Card card) {
                super(card);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    public void onItemClick(ListObject cardRow) {                      
                        AccountActionRow row = (AccountActionRow) cardRow;
                        // Actions are compared with equals against fixed strings. An action that
                        // matches no branch does nothing on click.
                        if (row.action.equals("MESSAGE")) {
                    		Intent intent = new Intent(appContext, ForumMessageActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		getActivity().startActivity(intent);
                        } else if (row.action.equals("CONVERSATION")) {
                    		Intent intent = new Intent(appContext, ForumConversationActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		getActivity().startActivity(intent); 
                        } else if (row.action.equals("SETTINGS")) {
                    		Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		getActivity().startActivity(intent);
                        } else if (row.action.equals("PEOPLE")) {
                    		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		getActivity().startActivity(intent);
                        } else if (row.action.equals("PROFILE")) {
                    		// Sign-in is checked again at click time because the state may have
                    		// changed since the card was built. Username and id travel as
                    		// "ARG_USER_NAME" and "ARG_USER_ID".
                    		if (account.isSignedIn()) {
                    			Intent intent = new Intent(appContext, ForumProfileActivity.class);
	                    		intent.putExtra("ARG_MODULE_ID", moduleId);
	                    		intent.putExtra("ARG_USER_NAME", account.user.userName);
	                    		intent.putExtra("ARG_USER_ID", account.user.userId);
	                    		getActivity().startActivity(intent);
                    		} 
                    	} else if (row.action.equals("SIGNIN")) {
                    		Intent intent = new Intent(appContext, ForumSignInActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are started through the activity with codes 3
                            // and 7, so their results go to the host activity's onActivityResult,
                            // not to this fragment's.
                            getActivity().startActivityForResult(intent, 3);
                    	} else if (row.action.equals("SIGNUP")) {
                    		Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                    	} else if (row.action.equals("SIGNOUT")) {                 		
                       		// Nothing changes until the user confirms. "No" only dismisses the
                       		// dialog.
                       		new AlertDialog.Builder(getActivity())
    		            	.setIcon(android.R.drawable.ic_dialog_alert)
    		            	.setMessage(getString(R.string.sign_out_prompt))
    		            	.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    		            		public void onClick(DialogInterface dialog, int whichButton) {
    		            			// The module's user and the stored id and code are cleared
    		            			// before SignOutTask starts, so the reload it triggers finds
    		            			// no user in the module. The navigation refresh casts the host
    		            			// to MainActivity.
    		            			account.user = null;
    		            			appContext.preferences.setForumAccountId(account, null);
    		            			appContext.preferences.setForumAccountCode(account, null);
    		                		new SignOutTask().execute(new Void[0]);
    		                		((MainActivity)getActivity()).refreshNavigation();
    		                	}})
    		            	.setNegativeButton(getString(R.string.no), null)
    		            	.show(); 
                    	}
                    }
                });
            }

            /**
             * Fields filled directly by initChildren and read by setupChildView and the click
             * listener.
             */
            public String label;
            public String value;
            public int iconRes;
            public String action;
        }

    }
    
    /**
     * Card of forum-wide links. Its rows depend on the config and the sign-in state at init time.
     */
    public final class ForumLinksCard extends CardWithList {

        public ForumLinksCard(Context context) {
            super(context);
        }

        protected CardHeader initCardHeader() {
        	ForumLinksHeaderCard header = new ForumLinksHeaderCard(getContext());
            // The header never receives an imageUrl, so its icon view is hidden and only the forum
            // title shows.
            header.setTitle(getString(com.bongo.trending.habari.R.string.forum));
            return header;
        }

        protected void initCard() {
            setUseEmptyView(false);
        }

        protected List<ListObject> initChildren() {
            rows = new ArrayList<ListObject>();
        	// The People row needs a loaded config and a visible member list, plus either
        	// guestPeopleFlag "1" or a signed-in user. Example: signed out with guestPeopleFlag
        	// "0" gives only the Statistics row.
        	if (account.forumConfig != null && !account.isMemberListHidden()
        			&& ((account.forumConfig.guestPeopleFlag != null && account.forumConfig.guestPeopleFlag.equals("1")) || account.isSignedIn())) {
	    		ForumLinkRow row = new ForumLinkRow(this);
	    		row.label = getString(R.string.people);
	    		row.action = "PEOPLE";
	    		row.iconRes = R.drawable.ic_group_grey600_48dp;
	    		rows.add(row);	    			        		
        	}

    		// Statistics is added unconditionally, so this card never has fewer than one row.
    		ForumLinkRow row = new ForumLinkRow(this);
    		row.label = getString(R.string.statistics);
    		row.action = "STATISTICS";
    		row.iconRes = R.drawable.ic_view_list_grey600_18dp;
    		rows.add(row);	    		
        	
            return rows;
        }

        public View setupChildView(ListObject cardRow, View convertView) {
            TextView label = (TextView) convertView.findViewById(com.bongo.trending.habari.R.id.row_label);
            TextView value = (TextView) convertView.findViewById(com.bongo.trending.habari.R.id.row_value);
            ImageView image = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            ForumLinkRow row = (ForumLinkRow) cardRow;
            label.setText(row.label);
            value.setText(row.value);
            image.setImageResource(row.iconRes);
            // Same binding and tint as AccountCard. `value` is never set, so its text stays empty.
            image.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        public int getChildLayoutId() {
        	// Same theme rule and item layouts as AccountCard.
        	if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
    			return com.bongo.trending.habari.R.layout.forum_account_cardwithlist_item_dark;
            } else {
            	return com.bongo.trending.habari.R.layout.forum_account_cardwithlist_item_light;
            }
        }

        private List<ListObject> rows;

        public class ForumLinksHeaderCard extends CardHeader {
            public String imageUrl;

            public ForumLinksHeaderCard(Context context) {
                super(context, com.bongo.trending.habari.R.layout.forum_account_cardwithlist_header_main);
            }

            public void setupInnerViewElements(View view) {
                if (view == null) {
                    return;
                }
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(com.bongo.trending.habari.R.id.card_header_ico);
                if (image != null) {
                	// An empty URL hides the icon entirely rather than showing a placeholder.
                	if (TextUtils.isEmpty(imageUrl)) {
                		image.setVisibility(View.GONE);
                	} else {
                		try {
                				AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
		                			.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
		                			.build());
                				builder.setTapToRetryEnabled(false);
				        		image.setController(builder
				        		        .setOldController(image.getController()).build());
	                	} catch (Exception ex) {
	                		ErrorLogger.log(ex);
	                	}
                	}
                }

                TextView textTitle = (TextView) view.findViewById(com.bongo.trending.habari.R.id.card_header_title);
                if (textTitle != null) {
                    textTitle.setText(mTitle);
                    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                    	textTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                    	textTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                    }                    
                }
            }
        }

        public class ForumLinkRow extends CardWithList.DefaultListObject {

            public ForumLinkRow(Card card) {
                super(card);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    public void onItemClick(ListObject cardRow) {                      
                        // Only STATISTICS and PEOPLE are handled. Both launch their activity with
                        // the module id.
                        ForumLinkRow row = (ForumLinkRow) cardRow;
                    	if (row.action.equals("STATISTICS")) {
                    		Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		getActivity().startActivity(intent);
                    	} else if (row.action.equals("PEOPLE")) {
                    		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		getActivity().startActivity(intent);
                    	} 
                    }
                });
            }

            public String label;
            public String value;
            public int iconRes;
            public String action;
        }
    }    
    
    /**
     * Ends the server session off the UI thread, then clears the manager's id and code whatever
     * signOut returns, and reloads the account into the cards.
     */
    private class SignOutTask extends BackgroundTask {	
		@Override
		protected Object doInBackground() {
			appContext.forumManager.signOut(moduleId);
			appContext.forumManager.accountId = null;
			appContext.forumManager.accountCode = null;
			return null;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
            try {
            	// Once detached there is no UI to update; else the cards are rebuilt signed out.
            	if (!isAdded()) {
            		return;
            	}
            	// Unlike the refresh item, this replaces `accountTask` without checking whether a
            	// load is still running.
            	accountTask = new LoadAccountTask();
            	accountTask.execute(new Void[0]);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}
    }
}
