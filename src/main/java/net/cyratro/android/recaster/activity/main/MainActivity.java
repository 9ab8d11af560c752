/*
 * Runs the browser screen around a stack of PageView instances held in pages. The last page is
 * current: it is the only child of pagesContainer, and the toolbar, menu and progress updates all
 * act on it. newPage appends a page and shows it, and closePage removes one and shows the page
 * beneath. onBackPressed tries, in order, leaving full screen, going back in history, closing the
 * page, then finishing. Pages report through the PageViewListener methods, and the video reports
 * are posted back to the UI thread. Found videos are picked through chained dialogs (entries,
 * seasons, episodes, sources) that end in castSource.
 */
package net.cyratro.android.recaster.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.d_2;

import java.util.ArrayList;
import java.util.List;

import net.cyratro.android.recaster.R;
import net.cyratro.android.recaster.activity.bookmarks.BookmarksActivity;
import net.cyratro.android.recaster.activity.history.HistoryActivity;
import net.cyratro.android.recaster.app.Application;
import net.cyratro.android.recaster.app.PageBundleHolder;
import net.cyratro.android.recaster.c.HistoryDatabase;
import net.cyratro.android.recaster.options.OptionsActivity;
import net.cyratro.android.recaster.pageview.BlockListCallback;
import net.cyratro.android.recaster.pageview.ListLoadCallback;
import net.cyratro.android.recaster.pageview.LoadCallback;
import net.cyratro.android.recaster.pageview.PageView;
import net.cyratro.android.recaster.pageview.PageViewListener;
import net.cyratro.android.videoapputilites.base.CastCallback;
import net.cyratro.android.videoapputilites.base.UpdateApplication;
import net.cyratro.android.videoapputilites.base.activity.AboutActivity;
import net.cyratro.android.videoapputilites.base.activity.CheckUpdateTask;
import net.cyratro.android.videoapputilites.chromecast.CastUtils;
import net.cyratro.android.videoapputilites.chromecast.settings.CastPreferences;
import net.cyratro.android.videoapputilites.extractor.model.Episode;
import net.cyratro.android.videoapputilites.extractor.model.Season;
import net.cyratro.android.videoapputilites.extractor.model.entry.EntryList;
import net.cyratro.android.videoapputilites.extractor.model.entry.VideoEntry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;

/**
 * The browser: open pages (the newest shown), the url field, the found videos and the menu screens.
 */
public class MainActivity extends AppCompatActivity implements PageViewListener
{
	/**
	 * Application singleton, read for the home page, user agent and option flags each time they
	 * are needed rather than cached.
	 */
	private Application app;
	/**
	 * Shared history database: url suggestions read it, and visited pages and bookmarks are
	 * upserted into it under the names "visited_pages" and "bookmarks".
	 */
	private HistoryDatabase database;
	/**
	 * Pages in opening order, with the last one current. It is never empty after onCreate:
	 * onCreate always creates at least one page, and closePage is only reached while more than one
	 * remains.
	 */
	private final ArrayList<PageView> pages = new ArrayList<>();
	/**
	 * Holds only the current page; showPage swaps its single child.
	 */
	private FrameLayout pagesContainer;
	/**
	 * Holds a page's custom full-screen view while onFullScreenChanged keeps it visible and
	 * pagesContainer hidden.
	 */
	private FrameLayout fullScreenContainer;
	private AutoCompleteTextView urlField;
	private TextView titleView;
	private ProgressBar progressBar;
	/**
	 * Shows the current page's frame count as text, refreshed on each page switch and on video
	 * reports for the current page.
	 */
	private Button videosButton;
	/**
	 * The single found-videos dialog on screen; showList dismisses it before showing the next
	 * level, so levels replace each other instead of stacking.
	 */
	private AlertDialog videosDialog;

	/**
	 * getSupportActionBar is called right after setSupportActionBar has been given the toolbar, so
	 * its null warning is suppressed.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__main);

		app = Application.getInstance();
		database = HistoryDatabase.getInstance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The page title goes to titleView instead of the toolbar.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		pagesContainer = (FrameLayout) findViewById(R.id.pages);
		fullScreenContainer = (FrameLayout) findViewById(R.id.full_screen);
		titleView = (TextView) findViewById(R.id.page_title);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		urlField = (AutoCompleteTextView) findViewById(R.id.url_field);
		// The adapter is also the item click listener, so onSuggestionClicked runs after the
		// chosen suggestion has been put in the field and opens that text.
		UrlSuggestionAdapter suggestions = new UrlSuggestionAdapter(this, database)
		{
			@Override
			public void onSuggestionClicked()
			{
				openUrl(urlField.getText().toString());
			}
		};
		urlField.setAdapter(suggestions);
		urlField.setOnItemClickListener(suggestions);
		urlField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				// Every editor action opens the text, whatever its actionId, and returning true
				// consumes it.
				openUrl(view.getText().toString());
				return true;
			}
		});

		new TooltipListener((ImageButton) findViewById(R.id.home_button), getString(R.string.home))
		{
			@Override
			public void onClick(View view)
			{
				// Home loads into the current page and does not open a new one.
				currentPage().loadUrl(app.getHomePage());
			}
		};
		videosButton = (Button) findViewById(R.id.videos_button);
		new TooltipListener(videosButton, getString(R.string.found_videos))
		{
			@Override
			public void onClick(View view)
			{
				showVideoEntries();
			}
		};

		// Saved pages are read only while the option is on. With the option off, or with no saved
		// states, the else branch opens a single page on the home page.
		Bundle[] states = app.isRestorePagesOnStart() ? new PageBundleHolder(savedInstanceState).getPages() : null;
		if (states != null && states.length > 0)
		{
			for (Bundle state : states)
			{
				// Each page is appended and shown in saved order, so the page saved last ends up
				// current.
				newPage().restoreState(state);
			}
		}
		else
		{
			newPage().loadUrl(app.getHomePage());
		}

		// savedInstanceState is null only on a fresh start, not when the activity is recreated.
		if (savedInstanceState == null)
		{
			// The automatic update check, once a start
			new CheckUpdateTask(app).execute();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A user agent changed in the options applies to every open page
		for (PageView page : pages)
		{
			page.setUserAgent(app.getUserAgent());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// States are stored in page order, so restoring them in onCreate makes the same page
		// current again.
		if (app.isRestorePagesOnStart())
		{
			Bundle[] states = new Bundle[pages.size()];
			for (int i = 0; i < pages.size(); i++)
			{
				states[i] = pages.get(i).getState();
			}
			outState.putParcelableArray("pages", states);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Leaving full screen comes first, so back never navigates the page behind a video. A page
		// with no history is closed, and only the last remaining page falls through to the
		// default, which finishes the activity.
		PageView page = currentPage();
		if (page.isFullScreen())
		{
			page.chromeClient.onHideCustomView();
		}
		else if (page.canGoBack())
		{
			page.goBack();
		}
		else if (pages.size() > 1)
		{
			closePage(page);
		}
		else
		{
			super.onBackPressed();
		}
	}

	// Pages

	PageView currentPage()
	{
		// Relies on pages being non-empty; with no page, get(-1) throws.
		return pages.get(pages.size() - 1);
	}

	private PageView newPage()
	{
		// Each page gets this activity as listener and the current user agent. Because it is
		// appended and shown at once, it becomes current.
		PageView page = new PageView(this, null);
		page.setPageViewListener(this);
		page.setWebClientUIEventsEnabled(true);
		page.setUserAgent(app.getUserAgent());
		pages.add(page);
		showPage(page);
		return page;
	}

	private void showPage(PageView page)
	{
		// Toolbar fields are copied from the page here, because the per-page callbacks only
		// refresh them while a page is current.
		pagesContainer.removeAllViews();
		pagesContainer.addView(page);
		urlField.setText(page.getUrl());
		titleView.setText(page.getTitle());
		videosButton.setText(String.valueOf(page.getFramesCount()));
	}

	private void closePage(PageView page)
	{
		// Removed before showing, so currentPage then returns the page beneath. Callers ensure
		// another page remains.
		pages.remove(page);
		page.destroy();
		showPage(currentPage());
	}

	/**
	 * Opens what was typed in the current page; without a scheme, as an http url.
	 */
	void openUrl(String text)
	{
		String url = text.trim();
		if (url.isEmpty())
		{
			return;
		}
		if (!url.contains("://"))
		{
			url = "http://" + url;
		}
		// Closes the suggestion list, which would otherwise stay over the page.
		urlField.dismissDropDown();
		currentPage().loadUrl(url);
	}

	// Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		PageView page = currentPage();
		switch (item.getItemId())
		{
			case R.id.menu_bookmarks:
				// Both screens use request code 0; onActivityResult tells their results apart only
				// by result code.
				startActivityForResult(new Intent(this, BookmarksActivity.class), 0);
				return true;
			case R.id.menu_history:
				startActivityForResult(new Intent(this, HistoryActivity.class), 0);
				return true;
			case R.id.menu_add_bookmark:
				database.upsertEntry("bookmarks", page.getUrl(), page.getTitle());
				Toast.makeText(this, R.string.bookmark_added_msg, Toast.LENGTH_SHORT).show();
				return true;
			case R.id.menu_options:
				startActivity(new Intent(this, OptionsActivity.class));
				return true;
			case R.id.menu_cast_settings:
				startActivity(new Intent(this, CastPreferences.class));
				return true;
			case R.id.menu_about:
				Intent about = new Intent(this, AboutActivity.class);
				about.putExtra("about_title", getString(R.string.app_name));
				about.putExtra("about_description", getString(R.string.about_description));
				startActivity(about);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_FIRST_USER (1) loads one url in the current page. Result code 2 opens each given
		// url in a new page, leaving the last one current. Any other code leaves the pages alone.
		if (resultCode == Activity.RESULT_FIRST_USER)
		{
			currentPage().loadUrl(data.getStringExtra("EXTRA_URL"));
		}
		else if (resultCode == 2)
		{
			for (String url : data.getStringArrayExtra("EXTRA_URLS"))
			{
				newPage().loadUrl(url);
			}
		}
	}

	// PageViewListener implementation

	@Override
	public void onCreateContextMenu(ContextMenu menu, WebView.HitTestResult hitTestResult)
	{
		// Only link and image-link hits that carry a url get the menu item; every other hit adds
		// nothing.
		if (hitTestResult == null || hitTestResult.getExtra() == null
				|| (hitTestResult.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE
				&& hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
		{
			return;
		}
		// Captured for the listener, which opens the link in a new page that becomes current.
		final String url = hitTestResult.getExtra();
		menu.add(R.string.open_in_new_page).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				newPage().loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onCloseWindow(WebView window)
	{
		// The window must be one of these pages and never the last one. The contains check also
		// makes the cast to PageView hold.
		if (pages.size() > 1 && pages.contains(window))
		{
			closePage((PageView) window);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Every finished load from any page is recorded, background pages included.
		database.upsertEntry("visited_pages", url, view.getTitle());
	}

	// The next four come from any page, with no view: each shows the current page's own state

	@Override
	public void onPageStarted(String url)
	{
		// Not filtered: suggestions show only while the user types
		urlField.setText(currentPage().getUrl(), false);
		// Driven by the current page's state, so a background page that starts or finishes never
		// toggles the bar wrongly.
		progressBar.setVisibility(currentPage().isPageFinished() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageLoadEnded()
	{
		progressBar.setVisibility(currentPage().isPageFinished() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onProgressChanged(int progress)
	{
		progressBar.setProgress(currentPage().getProgress());
	}

	@Override
	public void onReceivedTitle(String title)
	{
		titleView.setText(currentPage().getTitle());
	}

	@Override
	public void onFullScreenChanged(FrameLayout view, boolean fullScreen)
	{
		// The custom view is added when fullScreen is true and removed by the matching false call.
		// The two containers swap visibility each time.
		if (fullScreen)
		{
			fullScreenContainer.addView(view);
		}
		else
		{
			fullScreenContainer.removeView(view);
		}
		fullScreenContainer.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
		pagesContainer.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
	}

	@Override
	public View getLoadingProgressView(boolean showIndeterminateProgress)
	{
		// Returns a new bar on each call, indeterminate when asked.
		ProgressBar progress = new ProgressBar(this);
		progress.setIndeterminate(showIndeterminateProgress);
		return progress;
	}

	@Override
	public boolean onCreateWindow(Message resultMsg)
	{
		// Follows WebView's window creation handshake: a new page is put into the transport and
		// the message is sent back, so the popup loads into that page. Returning true reports that
		// the window was made.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newPage());
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onVideoEntriesAdded(final PageView view, List<VideoEntry> entries)
	{
		// Reported from the page's script and network threads
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Reports from pages that aren't current are dropped here; showPage refreshes the
				// count once such a page is shown.
				if (view == currentPage())
				{
					videosButton.setText(String.valueOf(view.getFramesCount()));
					// With auto show on, each report for the current page reopens the entry list,
					// replacing any dialog level already open.
					if (app.isAutoShowFoundVideos())
					{
						showVideoEntries();
					}
				}
			}
		});
	}

	@Override
	public void onVideoPageInfoChanged(final PageView view, EntryList pageInfo)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (view == currentPage())
				{
					videosButton.setText(String.valueOf(view.getFramesCount()));
				}
			}
		});
	}

	// Found videos: entries, then seasons, episodes and sources, each level shown when it has
	// more than one item

	private void showList(String title, List<String> labels, DialogInterface.OnClickListener listener)
	{
		// Only one list dialog lives at a time. Dismissing the previous one means a deeper level
		// replaces the dialog that led to it.
		if (videosDialog != null)
		{
			videosDialog.dismiss();
		}
		videosDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(labels.toArray(new String[labels.size()]), listener)
				.show();
	}

	void showVideoEntries()
	{
		final PageView page = currentPage();
		// Copied so that later reports can't change the list the click index refers to.
		final List<VideoEntry> entries = new ArrayList<>(page.getVideoPageInfo().entries);
		if (entries.isEmpty())
		{
			Toast.makeText(this, R.string.no_videos_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> labels = new ArrayList<>();
		for (VideoEntry entry : entries)
		{
			// The label is the title or url, then " (label)" and " - provider" when present. For
			// example, title "T", label "HD" and provider "P" give "T (HD) - P".
			String label = entry.title != null ? entry.title : entry.getUrl();
			if (entry.label != null)
			{
				label += " (" + entry.label + ")";
			}
			labels.add(entry.providerName != null ? label + " - " + entry.providerName : label);
		}
		showList(getString(R.string.found_videos), labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				VideoEntry entry = entries.get(which);
				// Entries with a videoId skip the season chain and open their url through an
				// intent; all others go down to seasons.
				if (entry.videoId != null)
				{
					// A YouTube video plays in the YouTube app
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getUrl()));
					intent.putExtra("force_fullscreen", app.isYoutubeOpenFullScreen());
					startActivity(intent);
				}
				else
				{
					showSeasons(page, entry);
				}
			}
		});
	}

	private void showSeasons(final PageView page, final VideoEntry entry)
	{
		// Each level loads through the page, and its callback decides what happens: no items gives
		// a toast, one item skips straight to the next level, and several show a list.
		page.loadPlaylist(entry, new BlockListCallback()
		{
			@Override
			public void onStarted()
			{
				// A load starting: the list stays as it is until it ends
			}

			@Override
			public void onLoaded(final List<Season> seasons)
			{
				if (seasons == null || seasons.isEmpty())
				{
					Toast.makeText(MainActivity.this, R.string.no_videos_msg, Toast.LENGTH_SHORT).show();
				}
				else if (seasons.size() == 1)
				{
					showEpisodes(page, entry, seasons.get(0));
				}
				else
				{
					List<String> labels = new ArrayList<>();
					for (int i = 0; i < seasons.size(); i++)
					{
						// Untitled seasons are numbered from 1 by position; for example, the third
						// shows "3".
						labels.add(seasons.get(i).title != null ? seasons.get(i).title : String.valueOf(i + 1));
					}
					showList(entry.title, labels, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showEpisodes(page, entry, seasons.get(which));
						}
					});
				}
			}
		});
	}

	private void showEpisodes(final PageView page, final VideoEntry entry, Season season)
	{
		page.loadVideoList(season, new ListLoadCallback()
		{
			@Override
			public void onStarted()
			{
				// A load starting: the list stays as it is until it ends
			}

			@Override
			public void onLoaded(final List<Episode> episodes)
			{
				if (episodes == null || episodes.isEmpty())
				{
					Toast.makeText(MainActivity.this, R.string.no_videos_msg, Toast.LENGTH_SHORT).show();
				}
				else if (episodes.size() == 1)
				{
					showSources(page, entry, episodes.get(0));
				}
				else
				{
					List<String> labels = new ArrayList<>();
					for (Episode episode : episodes)
					{
						// Untitled episodes show their url.
						labels.add(episode.title != null ? episode.title : episode.url);
					}
					showList(entry.title, labels, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showSources(page, entry, episodes.get(which));
						}
					});
				}
			}
		});
	}

	private void showSources(PageView page, final VideoEntry entry, final Episode episode)
	{
		// The last level always shows a list, even for one source, so the user picks what to cast.
		page.loadVideoItems(episode, new LoadCallback()
		{
			@Override
			public void onStarted()
			{
				// A load starting: the list stays as it is until it ends
			}

			@Override
			public void onLoaded(final ExtractionResult result)
			{
				if (result == null || result.sources.isEmpty())
				{
					Toast.makeText(MainActivity.this, R.string.no_videos_msg, Toast.LENGTH_SHORT).show();
					return;
				}
				List<String> labels = new ArrayList<>();
				for (MediaSource source : result.sources)
				{
					// A quality above 0 shows as a height, such as 720 giving "720p"; otherwise
					// the source label is used. The type follows after a space.
					String quality = source.quality > 0 ? source.quality + "p" : source.label;
					labels.add(quality + " " + source.type);
				}
				// The extracted title takes precedence over the entry's own.
				String title = result.details.title != null ? result.details.title : entry.title;
				showList(title, labels, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						castSource(entry, result, result.sources.get(which));
					}
				});
			}
		});
	}

	/**
	 * Builds the source's media info off the main thread, then loads it on the cast manager,
	 * which opens the cast controller screen.
	 */
	private void castSource(final VideoEntry entry, ExtractionResult result, final MediaSource source)
	{
		// Nothing is cast when the Play Services check fails.
		if (!CastUtils.checkPlayServices(this))
		{
			return;
		}
		final String title = result.details.title != null ? result.details.title : entry.title;
		// The thumbnail falls back from the extracted details to the entry, then to an empty
		// string, so image is never null.
		String thumbnail = result.details.thumbnail != null ? result.details.thumbnail : entry.thumbnail;
		final String image = thumbnail != null ? thumbnail : "";
		new AsyncTask<Void, Void, MediaInfo>()
		{
			@Override
			protected MediaInfo doInBackground(Void... params)
			{
				// Runs on a background thread, off the UI thread.
				return CastUtils.buildMediaInfo(source, title, source.label, entry.providerName, image, image);
			}

			@Override
			protected void onPostExecute(MediaInfo mediaInfo)
			{
				// Runs on the UI thread once the media info has been built.
				d_2 castManager = UpdateApplication.getCastManager();
				castManager.a(new CastCallback(app, castManager));
				castManager.a(MainActivity.this, mediaInfo, 0, true);
			}
		}.execute();
	}
}
