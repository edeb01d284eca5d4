/*
 * Loads the statistics of one forum module in the background and shows them as a list card, or an
 * empty view when there is nothing to show. onActivityCreated reads the module id, looks up the
 * module, hides both result views and starts a LoadStatisticsTask. The refresh menu item and an
 * activity result with request code 111 start a new task. The task's onPostExecute turns each
 * non-null count into a labelled, formatted ForumStatistic and gives the list to a StatisticsCard,
 * which builds one StatisticsRowCard row per entry. A theme PrimaryBgColor of exactly "DARK"
 * selects the dark layouts and title colour; any other value selects the light ones.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.service.model.ServiceResult;
import com.wellaren.entity.ForumStatistic;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatisticsData;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {
	/**
	 * Set from the fragment arguments in onActivityCreated and used by every load.
	 */
	protected long moduleId;
	private ForumModule forumModule;
	/**
	 * Kept so the refresh action can check whether a load is still running before it starts
	 * another.
	 */
	private LoadStatisticsTask loadTask;
	protected ApplicationContext appContext;
	private TextView emptyView;
	private CardViewNative statisticsCard;


	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast needs the application object to be an ApplicationContext, or it throws
		// ClassCastException.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The comparison is exact and case-sensitive, so "dark" or null-safe variants fall to the
		// light layout; a null PrimaryBgColor would throw here.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);			
		}		
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    // The arguments must be set before the fragment is attached; Bundle.getLong returns 0 when
	    // the key is absent.
	    moduleId = getArguments().getLong("ARG_MODULE_ID");
	    forumModule = appContext.forumManager.getModule(moduleId);
	    // Both views are looked up through the activity, so they must be in its view hierarchy by
	    // this point, which follows onCreateView.
	    statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
	    // Both result views start hidden so that nothing shows until onPostExecute picks one of
	    // them.
	    statisticsCard.setVisibility(View.GONE);
	    emptyView = (TextView)getActivity().findViewById(R.id.empty);
	    emptyView.setVisibility(View.GONE);
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem refreshButton = menu.findItem(R.id.menu_refresh);
            // A bad colour string makes Color.parseColor throw; the catch logs it and the icon
            // from the menu resource stays.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
                refreshButton.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshButton.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
    	    // A new task starts only when none exists or the last one has finished, so repeated
    	    // taps never run two loads at once.
    	    if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
    	    	loadTask = new LoadStatisticsTask();
    	    	loadTask.execute();
    	    }
        }
        // The item is not consumed here, so the call falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// Request code 111 reloads whatever the resultCode is, and unlike the refresh action it
		// does not check for a running task.
		case 111:
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
			break;
		}
	}
	
	/***************************************** Load Task ****************************************/

	private final class LoadStatisticsTask extends BackgroundTask {

			@Override
			protected final Object doInBackground() {
				return fetchStatistics();
			}

			/**
			 * Any exception becomes a null result, which onPostExecute treats the same as a failed
			 * request.
			 */
			private ServiceResult<ForumStatisticsData> fetchStatistics() {
				try {
					// The module's config is loaded first when it is missing, so statistics are
					// requested only after that attempt.
					if (forumModule.forumConfig == null) {
						appContext.forumManager.loadConfig(moduleId);
					}
					return  appContext.forumManager.getForumStatistics(moduleId);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return null;
				}
			}

			@Override
			protected final void onPreExecute() {
				try {
					// getView() can be null if the view is gone; the resulting exception is logged
					// rather than thrown.
					ProgressBar progress_bar = (ProgressBar) getView().findViewById(R.id.progress);
					progress_bar.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}

			@Override
			protected final void onPostExecute(final Object obj) {
				ServiceResult<ForumStatisticsData> result = (ServiceResult<ForumStatisticsData>) obj;

				// A detached fragment cannot use getString or getActivity, so all UI work stops
				// here, including the progress fade below.
				if (!isAdded()) {return;}
				
				// A failure, a null result or missing data shows the empty view; a toast appears
				// only when the server gave a non-empty message.
				if (result == null || !result.success || result.data == null) {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					if (result != null && result.message != null && result.message.length() > 0) {
						// Show some error message
						String message = result.message;
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				} else {
					// Formats with the default locale's grouping, so a totalThreads of 12345 shows
					// as "12,345" in an English locale.
					DecimalFormat numberFormat = new DecimalFormat();
					List<ForumStatistic> statistics = new ArrayList<ForumStatistic>();

					// Each count is added only when present, in a fixed order (threads, posts,
					// members, active members, online, guests), which becomes the row order on the
					// card.
					if (result.data.totalThreads != null) {
						ForumStatistic forumStatistic = new ForumStatistic();
						forumStatistic.label = getString(R.string.total_threads);
						forumStatistic.value = numberFormat.format(result.data.totalThreads);
						statistics.add(forumStatistic);
					}

					if (result.data.totalPosts != null) {
						ForumStatistic forumStatistic = new ForumStatistic();
						forumStatistic.label = getString(R.string.total_posts);
						forumStatistic.value = numberFormat.format(result.data.totalPosts);
						statistics.add(forumStatistic);
					}

					if (result.data.totalMembers != null) {
						ForumStatistic forumStatistic = new ForumStatistic();
						forumStatistic.label = getString(R.string.total_members);
						forumStatistic.value = numberFormat.format(result.data.totalMembers);
						statistics.add(forumStatistic);
					}

					if (result.data.activeMembers != null) {
						ForumStatistic forumStatistic = new ForumStatistic();
						forumStatistic.label = getString(R.string.active_members);
						forumStatistic.value = numberFormat.format(result.data.activeMembers);
						statistics.add(forumStatistic);
					}

					if (result.data.totalOnline != null) {
						ForumStatistic forumStatistic = new ForumStatistic();
						forumStatistic.label = getString(R.string.total_online);
						forumStatistic.value = numberFormat.format(result.data.totalOnline);
						statistics.add(forumStatistic);
					}

					if (result.data.guestOnline != null) {
						ForumStatistic forumStatistic = new ForumStatistic();
						forumStatistic.label = getString(R.string.guest_online);
						forumStatistic.value = numberFormat.format(result.data.guestOnline);
						statistics.add(forumStatistic);
					}

					// If every count was null the list is empty and the empty view is shown
					// instead of a card with no rows.
					if (statistics.size() > 0) {
					    StatisticsCard card = new StatisticsCard(appContext);
					    card.statistics = statistics;
					    card.init();

						// The first load attaches the card; later refreshes swap it in place with
						// replaceCard.
						if (statisticsCard.getCard() == null) {
							statisticsCard.setCard(card);
						} else {
							statisticsCard.replaceCard(card);							
						}
						statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				
				try {
					// The bar fades out and is only hidden when the animation ends, through
					// ProgressHideListener.
					if (getView() != null) {
						ProgressBar progress_bar = (ProgressBar) getView().findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressHideListener(progress_bar));
						progress_bar.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}

			@Override
			protected final void onCancelled() {
			}
	}

    /**
     * Sets the progress bar to GONE when the fade-out animation finishes; the other callbacks do
     * nothing.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar p) {
            progressBar = p;
        }
        @Override
        public final void onAnimationEnd(final Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }
    }
    
    
    /***************************************** Card ****************************************/

    public final class StatisticsCard extends CardWithList {
	    
        /**
         * Must be assigned before init() is called, as onPostExecute does, because initChildren
         * iterates it without a null check.
         */
        List<ForumStatistic> statistics;
    	/**
    	 * Rebuilt from statistics on each initChildren call.
    	 */
    	private List<ListObject> result;

    	/***************************************** Constructor ****************************************/

    	public StatisticsCard(final Context context) {
	        super(context);
	    }
	    
	    
        /***************************************** Card Header****************************************/
	    
		@Override
		protected final CardHeader initCardHeader() {
	    	StatisticsCardHeader header = new StatisticsCardHeader(getContext());	    	
	    	// iconUrl is not assigned on this header, so setupInnerViewElements hides the icon and
	    	// only the title shows.
	    	header.setTitle(getString(R.string.statistics));
	    	return header;
	    }
	     
		public final class StatisticsCardHeader extends CardHeader {
	    	
	    	public String iconUrl;
	    	
	        public StatisticsCardHeader(final Context context) {
	            super(context, R.layout.forum_statistics_cardwithlist_header_info);
	        }
	     
	        @Override
	        public final void setupInnerViewElements(View view) {
	            if (view == null)
	                return;
	     
	            final SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	            if (icon != null) {
	            	// A null or empty URL hides the icon rather than leaving an empty image slot.
	            	if (TextUtils.isEmpty(iconUrl)) {
	            		icon.setVisibility(View.GONE);
	            	} else {
	            		try {
	            			final AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
	            				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
	            			controllerBuilder.setTapToRetryEnabled(false);
	            			// Passing the old controller lets Fresco reuse it when the header view
	            			// is rebound.
	            			icon.setController(controllerBuilder
	            				.setOldController(icon.getController()).build());
	            		} catch (Exception ex) {
	            			ErrorLogger.log(ex);
	            		}
	            	}
	            } 
	     
	            TextView title = (TextView) view.findViewById(R.id.card_header_title);
	            if (title != null) {
	                title.setText(mTitle);
	                if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
	                    title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	                } else {
	                    title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                }
	            }
	     
	        }
	    }

       /***************************************** Card Content ****************************************/

    	@Override
	    protected final void initCard() {
			// The library's own empty view is turned off; the fragment shows its emptyView instead
			// and only displays a card that has rows.
			setUseEmptyView(false);
	    }
	    
	    @Override
	    protected final List<ListObject> initChildren() {
	    	result = new ArrayList<ListObject>();
	         
	         for (ForumStatistic statistic : statistics) {
	        	 StatisticsRowCard card = new StatisticsRowCard(this);
	        	 card.label = statistic.label;
	        	 card.value = statistic.value;
	        	 // Every row gets the same list icon; only label and value differ.
	        	 card.iconRes = (R.drawable.ic_view_list_grey600_18dp);
	     
	        	 result.add(card);
	         }
	         return result;
	     }
	    
	    @Override
	    public final int getChildLayoutId() {
	    	if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
	    		return R.layout.forum_statistics_cardwithlist_item_dark;		
	    	} else {
	    		return R.layout.forum_statistics_cardwithlist_item_light;	
	    	}	    	
	    }
	    
	    @Override
	    public final View setupChildView(final ListObject cardObject, final View convertView) {
	    	TextView labelText = (TextView)convertView.findViewById(R.id.row_label);
	    	TextView valueText = (TextView)convertView.findViewById(R.id.row_value);	    	
	    	ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
	    	StatisticsRowCard rowCard = (StatisticsRowCard) cardObject;

	    	labelText.setText(rowCard.label);
	    	
	    	// Values longer than 20 characters are cut to their first 19 plus "...", so a
	    	// 25-character value shows as 22 characters; a value of exactly 20 is shown whole.
	    	if (rowCard.value.length() > 20) {
	    		valueText.setText(rowCard.value.substring(0, 19) + "...");
	    	} else {
	    		valueText.setText(rowCard.value);	    			
	    	}
	    	
            icon.setImageResource(rowCard.iconRes);
            // Tints the row icon with a partly transparent blue (alpha 200 of 255).
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}
	     
       /***************************************** Card Row ****************************************/
	     
	    public final class StatisticsRowCard extends CardWithList.DefaultListObject {

	        public int iconRes;
	    	public String label;
	    	public String value;
	     
	        /**
	         * The click listener shows the whole value in a toast, which recovers text cut off by
	         * the 20-character limit in setupChildView.
	         */
	        public StatisticsRowCard(final Card parentCard) {
	            super(parentCard);
	     
	            // Shows the full value when a row is clicked
	            setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(final ListObject cardObject) {
						StatisticsRowCard card = (StatisticsRowCard) cardObject;
						Toast.makeText(appContext, card.value, Toast.LENGTH_LONG).show();
					}	                
	            });
	        }
	    }
    }
}
