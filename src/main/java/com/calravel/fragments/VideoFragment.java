/*
 * Shows a list of videos fetched in the background, either from a YouTube uploads feed or from a
 * Brightcove playlist, chosen by the videoServiceType string resource. onActivityCreated picks the
 * source and starts one AsyncTask. That task's onPostExecute builds or extends a VideoAdapter on
 * the videoList ListView and installs a click listener. YouTube results come 15 per page; the page
 * counter and the playlist field are shared between the fragment and the YouTube task, and a
 * footer tap starts another task whose results are appended to the same adapter. YouTube rows open
 * their URL externally, while Brightcove rows open VideoDetailActivity.
 */
package com.calravel.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Playlist;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calravel.R;
import com.calravel.app.BaseFragment;
import com.calravel.pra.metrics.Metrics;
import com.calravel.video.VideoDetailActivity;
import com.calravel.video.YoutubeFetcher;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class VideoFragment extends BaseFragment {

	/**
	 * Page size of the YouTube feed; it also scales the start-index computed for each page.
	 */
	public static final int videoPerPage = 15;
	public static final String TAG = "VidoActivity";

	/**
	 * Zero-based YouTube page last requested; only loadMoreVideo advances it.
	 */
	private Integer page;
	private String channel;
	/**
	 * Written by the YouTube task on its background thread and read in its onPostExecute; null
	 * after a failed fetch.
	 */
	private ArrayList<Video> playlist;
	/**
	 * Created with the first successful YouTube page and reused for later pages; the Brightcove
	 * task builds its own local adapter instead.
	 */
	private VideoAdapter videoAdapter;

	public VideoFragment() {
		page = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video_tab, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Metrics.getInstance().sendMetrics(getActivity(), Metrics.Action.Type.UserAction, Metrics.Action.User.SelectStationVideo, 1);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActionBar().setTitle(R.string.menu_video_title);

		Resources res = getResources();

		String videoService = res.getString(R.string.videoServiceType);
		if (videoService.equalsIgnoreCase("youtube")) {
			channel = res.getString(R.string.youtubeChannelName);
			new DownloadYoutubePlaylistTask(channel, page).execute();
		}
		else {
			// The first two characters of the resource are dropped before parsing as a long; a
			// remainder that is not a number makes parseLong throw NumberFormatException here.
			String brightcovePlaylistId = res.getString(R.string.brightcovePlaylistId).substring(2);
			new DownloadBrightcovePlaylistTask(res.getString(R.string.brightcoveMediaKey), Long.parseLong(brightcovePlaylistId)).execute();
		}
	}

	private class DownloadYoutubePlaylistTask extends AsyncTask<Void, Void, Void> {

		private final String url;
		/**
		 * Looked up when the task is constructed, so the task must be created while the fragment
		 * is attached to an activity.
		 */
		private final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);

		public DownloadYoutubePlaylistTask(String channelName, Integer page) {
			super();
			// For example, page 0 requests items 1 to 15, and page 2 gives 2*15+1 = 31, so items
			// 31 to 45.
			int startIndex = page * videoPerPage + 1; // start-index starts with 1
			this.url = String.format("http://gdata.youtube.com/feeds/api/users/%s/uploads?alt=json&start-index=%d&max-results=%d", channelName, startIndex, videoPerPage);
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				playlist = YoutubeFetcher.getVideos(url);
			}
			catch (Exception e) {
				// Cleared so onPostExecute skips the list update rather than appending the
				// previous page a second time.
				playlist = null;
				Log.e(TAG, "Unable to fetch playlist", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been detached while the fetch ran; the progress bar is hidden
			// either way.
			if (getActivity() != null && playlist != null) {
				ListView videoListView = (ListView) getActivity().findViewById(R.id.videoList);
				View header = getActivity().getLayoutInflater().inflate(R.layout.video_header, null);
				View footer = getActivity().getLayoutInflater().inflate(R.layout.video_footer, null);
				// A null adapter marks the first page: header and footer go in before setAdapter.
				// The adapter keeps this first list itself, so later pages are appended into it
				// through addVideos.
				if (videoListView.getAdapter() == null) {
					videoListView.addHeaderView(header);
					videoListView.addFooterView(footer);
					videoAdapter = new VideoAdapter(playlist);
					videoListView.setAdapter(videoAdapter);
				}
				else {
					videoAdapter.addVideos(playlist);
				}
				// The listener is replaced with each page; positions count the header and footer
				// rows as well as the videos, so the last position is the footer.
				videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
						// the last row is the footer, which loads the next page
						if (position == parent.getAdapter().getCount() - 1) {
							loadMoreVideo();
						}
						// Header and footer were added without data, so their rows yield null here
						// and start no video.
						Video row = (Video) parent.getAdapter().getItem(position);
						if (row != null) {
							startVideo(row.getFlvUrl());
						}
					}
				});
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	private class DownloadBrightcovePlaylistTask extends AsyncTask<Void, Void, Void> {

		private final String apiKey;
		private final Long playlistId;
		/**
		 * Shadows the fragment's playlist field and is used only by this task.
		 */
		private Playlist playlist;

		private final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);

		public DownloadBrightcovePlaylistTask(String apiKey, Long playlistId) {
			this.apiKey = apiKey;
			this.playlistId = playlistId;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ReadAPI readApi = new ReadAPI(this.apiKey);
			// Only the fields used later are requested: name and thumbnail URL for rows, and ID
			// for the detail screen.
			EnumSet<VideoFieldEnum> fields = VideoFieldEnum.createEmptyEnumSet();
			fields.add(VideoFieldEnum.NAME);
			fields.add(VideoFieldEnum.ID);
			fields.add(VideoFieldEnum.FLVURL);
			fields.add(VideoFieldEnum.THUMBNAILURL);
			try {
				playlist = readApi.findPlaylistById(playlistId, fields, null, null);
			}
			catch (Exception e) {
				// On failure playlist stays null, so onPostExecute only hides the progress bar.
				Log.e(TAG, "Unable to fetch playlist", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() != null && playlist != null) {
				ListView videoListView = (ListView) getActivity().findViewById(R.id.videoList);
				View header = getActivity().getLayoutInflater().inflate(R.layout.video_header, null);
				// No footer here, because the whole playlist comes in one request and there is no
				// paging.
				videoListView.addHeaderView(header);
				VideoAdapter videoAdapter = new VideoAdapter(playlist.getVideos());
				videoListView.setAdapter(videoAdapter);
				videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
						Video row = (Video) parent.getAdapter().getItem(position);
						if (row != null) {
							// The video ID travels under the "selectedVideo" key; CLEAR_TOP closes
							// any activities above an existing VideoDetailActivity in the task.
							Intent i = new Intent(getActivity(), VideoDetailActivity.class);
							i.putExtra("selectedVideo", row.getId());
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					}
				});
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getMenuRes() {
		return R.menu.blank_menu;
	}

	/**
	 * Stored as the tag of its own row view, so a recycled convertView leads back to its holder.
	 */
	class VideoRowHolder {
		View view;
		Video videoItem;
	}

	private class VideoAdapter extends BaseAdapter {

		/**
		 * The list passed to the constructor, not a copy; addVideos appends into it.
		 */
		private final List<Video> items;
		private final LayoutInflater inflater;

		public VideoAdapter(List<Video> items) {
			inflater = (LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}

		public void addVideos(ArrayList<Video> playlist) {
			items.addAll(playlist);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Video video = (Video) getItem(position);
			final VideoRowHolder viewHolder;
			// A new row is inflated only when there is no view to recycle; otherwise the holder
			// tagged on convertView is reused, and its view is that same convertView.
			if (convertView == null) {
				viewHolder = new VideoRowHolder();
				viewHolder.view = inflater.inflate(R.layout.video_row, null);
				viewHolder.view.setTag(viewHolder);
			}
			else {
				viewHolder = (VideoRowHolder)convertView.getTag();
			}
			viewHolder.videoItem = (Video) this.getItem(position);
			TextView videoTitle = (TextView)viewHolder.view.findViewById(R.id.videoTitle);
			videoTitle.setText(video.getName());
			String urlString = video.getThumbnailUrl();
			final ImageView imageView = (ImageView)viewHolder.view.findViewById(R.id.videoThumbnail);
			final ProgressBar progressBar = (ProgressBar)viewHolder.view.findViewById(R.id.videoThumbnailProgressBar);
			progressBar.bringToFront();
			// Reset to the placeholder first, so a recycled row does not keep the previous video's
			// thumbnail while the new one loads or when there is no URL.
			imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.no_image));
			if (urlString != null && urlString.length() > 0) {
				// The row's progress bar is shown only while the image loader works; failure,
				// completion and cancel each hide it again.
				ImageLoader.getInstance().displayImage(urlString, imageView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
			} else {
				progressBar.setVisibility(View.INVISIBLE);
			}
			return viewHolder.view;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Video getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			Video row = (Video) getItem(position);
			// A video with no ID reports 0 as its row ID.
			if(row.getId() == null)
				return 0;
			return row.getId().longValue();
		}
	}

	/**
	 * Reached only from the YouTube click listener, so channel is set; page is incremented before
	 * the new task reads it.
	 */
	private void loadMoreVideo() {
		page = page + 1;
		new DownloadYoutubePlaylistTask(channel, page).execute();
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it.
	 */
	private void startVideo(String url) {
		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse(url));
		startActivity(webIntent);
	}

}
