/*
 * Holds one feed item and turns it into HTML. One of the three FromData methods sets type and
 * fills the shared string fields from a JSON object, and html() then picks a layout by that type.
 * Social and news items go through PCoreSchoolProfile.htmlFeedBlock. Notifications are linkified,
 * converted from markdown and wrapped in a notifblock div. Channel names are looked up in the
 * current school profile on MySchoolDay.app, so that profile must be loaded before a notification
 * or news entry naming a channel is parsed. An entry still at NONE renders as an empty string.
 */
package ca.norrivan.hgschoolapp;

import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.util.Linkify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeedEntry {

	public JSONObject raw;
	public FeedEntryType type = FeedEntryType.NONE;
	public String icon = "messagebubble";
	public String profileImage = "";
	public String timestamp = "";
	public String title = "";
	public String subtitle = "";
	public String body = "";
	public String fulltext = "";
	public String media = "";
	public String footer1 = "";
	public String footer2 = "";
	public String link = "";

	public FeedEntry() {

	}

	/**
	 * The sent time becomes the title and the channel's display name the subtitle.
	 */
	public void notificationFromData(JSONObject notification) {
		type = FeedEntryType.NOTIFICATION;
		icon = "messagebubble";
		String messageRaw = notification.optString("message");

		String channel = notification.optString("channel");

		// Strip off the channel from the message body
		if (messageRaw.startsWith("[")) {
			// A leading bracketed tag is cut, e.g. "[sports]Game at 5" becomes "Game at 5"; with
			// no "]" indexOf gives -1, and substring(0) keeps the whole message.
			int endCharPos = messageRaw.indexOf("]");
			messageRaw = messageRaw.substring(endCharPos + 1);
		}

		String channelName = "";
		if (!channel.isEmpty()) {
			channelName = MySchoolDay.app.currentSchoolProfile.channels.get(channel).name;
		}

		title = notification.optString("sent");
		subtitle = channelName;
		body = messageRaw + "\n";
	}

	public void newsPostFromData(JSONObject newsentry) {
		type = FeedEntryType.NEWS;
		icon = "news";

		String postTitle = newsentry.optString("title", "");
		// Without a title the post time stands in as the title, and footer2 then stays empty so
		// the time is not shown twice.
		title = postTitle.isEmpty() ? newsentry.optString("posttime") : postTitle;
		body = newsentry.optString("content");

		String channel = newsentry.optString("channel", "");
		subtitle = channel.isEmpty() ? "" : MySchoolDay.app.currentSchoolProfile.channels.get(channel).name;

		footer1 = "";
		footer2 = postTitle.isEmpty() ? "" : newsentry.optString("posttime");

		// Add a read-more link when the news body preview is truncated
		if (body.contains("…")) {
			link = "<a href='newspost://" + newsentry.optString("id") + "/" + channel + "/'>TAP TO READ MORE</a><br />";
		}
	}

	public void socialPostFromData(JSONObject post) {
		// Type is set before the try, so a post missing its id still counts as SOCIAL but keeps
		// every other field at its default.
		type = FeedEntryType.SOCIAL;
		icon = "twitter";

		try {
			String tId = post.getString("id");
			String srcTime = post.optString("sent", "");
			String message = post.optString("message", "");
			String source = post.optString("source", "");
			String author_name = post.optString("sourcename", "");
			String poster = post.optString("posted", "");
			String poster_name = post.optString("postedname", "");
			String tProfileImg = post.optString("img", "");
			String tMedia = post.optString("media", "");
			String tSource = "";

			ModuleSidebar.MSDSocialType tIcon = ModuleSidebar.MSDSocialType.twitter;
			// Icon defaults to twitter; Facebook and RSSFeed are matched case-sensitively,
			// instagram case-insensitively.
			if (source.contains("Facebook")) tIcon = ModuleSidebar.MSDSocialType.facebook;
			else if (source.contains("RSSFeed")) tIcon = ModuleSidebar.MSDSocialType.rss;
			else if (source.toLowerCase().contains("instagram")) tIcon = ModuleSidebar.MSDSocialType.instagram;

			String tProfileImgUrl = "file:///android_asset/fanotifications.svg";
			if (tProfileImg != null && tProfileImg.length() > 0) {
				// Swaps the small avatar size for the larger one, e.g. pic_normal.jpg becomes
				// pic_bigger.jpg.
				tProfileImgUrl = tProfileImg.replace("_normal.", "_bigger.");
			}

			// Strip off the text on the front and back if there's prefix data
			if (source.equals(poster)) {
				try {
					// When the source posted it itself, postedname may hold JSON with a prefix and
					// a suffix; only the first prefix occurrence but every suffix occurrence is
					// removed, and non-JSON text leaves the message unchanged.
					JSONObject snipData = new JSONObject(poster_name);

					String prefix = snipData.optString("prefix", "");
					if (prefix.length() > 0) {
						message = message.replaceFirst(Pattern.quote(prefix), "");
					}

					String suffix = snipData.optString("suffix", "").replaceAll("\\/", "/");
					if (suffix.length() > 0) {
						message = message.replaceAll(Pattern.quote(suffix), "");
					}
				} catch (JSONException e) {
					// failed
				}
			}

			// preserve line breaks from the source data
			message = message.replaceAll("(\r\n|\n)", "<br />");

			// linkify the message
			SpannableString spannedMessage = new SpannableString(Html.fromHtml(message));
			Linkify.addLinks(spannedMessage, Linkify.ALL);

			// Facebook and blog sources get no @ prefix
			tSource = "@";
			if (source.contains("Facebook") || source.contains("Blog")) tSource = "";


			// Get twitter media
			String tMediaHtmlParsed = "";
			if (tMedia != null && tMedia.length() > 0) {

				try {
					JSONArray medias = new JSONArray(tMedia);
					String tMediaStyle = "width: 96%;";
					// One photo takes 96% of the width; two or more take 45% each so they sit side
					// by side in pairs.
					if (medias.length() > 1) tMediaStyle = "width: 45%;";
					for (int mi = 0; mi < medias.length(); mi++) {
						JSONObject media = medias.getJSONObject(mi);
						String type = media.optString("type", "");
						if (type.equals("photo")) {
							String mediaUrl = media.optString("media_url_https", "");
							String mediaLink = media.optString("url", "");

							// Only items of type photo become linked images; other media types are
							// skipped.
							tMediaHtmlParsed = tMediaHtmlParsed + "<a href=\"" + mediaLink + "\"><img src=\"" + mediaUrl + "\" style=\"vertical-align: top; margin: 3px; " + tMediaStyle + "\" /></a>";
						}
					}
				} catch (JSONException e) {
					// keep whatever media was parsed so far
				}
			}

			String postFooter1 = "";

			// Create the retweets, original tweet author block
			Boolean sourceIsPoster = source.equals(poster);
			// A post shared by another account gets a retweeted-by footer naming the poster,
			// unless postedname points at Instagram; self-posts from Facebook or blogs get no
			// footer, and other self-posts show an in-reply-to line built from the JSON prefix.
			if (!sourceIsPoster && !poster_name.contains("www.instagram.com")) {
				String retweetedBy = MySchoolDay.app.getString(R.string.str_retweetedby);
				postFooter1 = "<img src='file:///android_asset/retweet-blue.svg' style='width: 14px;' width='14' />&nbsp;" + retweetedBy + poster;
			} else if (source.contains("Facebook") || source.contains("Blog")) {
				 postFooter1 = "";
			} else {
				try {
					JSONObject snipData = new JSONObject(poster_name);

					String prefix = snipData.optString("prefix", "");
					if (prefix != null && prefix.length() > 0) {
						postFooter1 = "<strong>" + MySchoolDay.app.getString(R.string.str_inreplyto) + prefix + "</strong>";
					}
				} catch (JSONException e) {
					// not json - don't worry about it.
				}
			}

			// Detect Instagram in RSS feeds
			if (tIcon == ModuleSidebar.MSDSocialType.rss) {
				// RSS items are reclassified as Instagram when the message or postedname holds an
				// Instagram link, and source becomes "Instagram" for the subtitle.
				if (message.contains("https://www.instagram.com/")) {
					tIcon = ModuleSidebar.MSDSocialType.instagram;
					author_name = author_name.replace("on Instagram", "");
					source = "Instagram";
				} else if (poster_name.contains("https://www.instagram.com/")) {
					tIcon = ModuleSidebar.MSDSocialType.instagram;
					author_name = author_name.replace("on Instagram", "");
					source = "Instagram";
				}
			}

			// Fetch the URL for the details link
			String uidPostUrl = "";
			if (tIcon == ModuleSidebar.MSDSocialType.twitter) {
				uidPostUrl = "https://twitter.com/" + source + "/status/" + tId;
			} else if (tIcon == ModuleSidebar.MSDSocialType.instagram) {
				uidPostUrl = poster_name.replace("Original post: ", "");
			} else if (tIcon == ModuleSidebar.MSDSocialType.facebook) {
				String delimiter = "\" style=\"font-size: smaller; color: #888;\">Tap for original post</a>";
				int endHtmlPos = message.indexOf(delimiter);
				String removetext = "<br /><a href=\"";
				// The Facebook URL is the text between the anchor opener and the closing markup. A
				// missing delimiter gives endHtmlPos -1, which fails the stringPos check, so the
				// link is empty.
				int stringPos = message.indexOf(removetext) + removetext.length();
				// a post without the original-post link markup gets no link
				String fbUrl = message.contains(removetext) && stringPos <= endHtmlPos ? message.substring(stringPos, endHtmlPos) : "";
				// Only the visible label is dropped; the anchor markup stays in the body.
				message = message.replace("Tap for original post", "");
				uidPostUrl = "" + fbUrl;
			}

			String postLinkHtml = "";

			// Insert icon button for post URL
			if (tIcon == ModuleSidebar.MSDSocialType.twitter) {
				// Only Twitter, Instagram and Facebook posts get an icon link; RSS posts get none.
				postLinkHtml = "<div class='twitlink'><a href='" + uidPostUrl + "' style='border-bottom: 0px none #888;'><img src='file:///android_asset/indicatortwitter.svg' style='width: 1.8em; margin-bottom: -0.5em;'  /></a></div>";
			} else if (tIcon == ModuleSidebar.MSDSocialType.instagram) {
				postLinkHtml = "<div class='twitlink'><a href='" + uidPostUrl + "' style='border-bottom: 0px none #888;'><img src='file:///android_asset/indicatorinstagram.svg' style='width: 1.8em; margin-bottom: -0.5em;'  /></a></div>";
			} else if (tIcon == ModuleSidebar.MSDSocialType.facebook) {
				postLinkHtml = "<div class='twitlink'><a href='" + uidPostUrl + "' style='border-bottom: 0px none #888;'><img src='file:///android_asset/indicatorfacebook.svg' style='width: 1.8em; margin-bottom: -0.5em;'  /></a></div>";
			}

			// Setup rendered time in local timezone
			SimpleDateFormat sdf;
			// sent is read as UTC and shown relative to now with minute resolution, switching to
			// an absolute date once it is over a week old; text that fails to parse is shown as it
			// came.
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				Date date = sdf.parse(srcTime);
				srcTime = DateUtils.getRelativeDateTimeString(MySchoolDay.appContext, date.getTime(), 60000, DateUtils.WEEK_IN_MILLIS, 0).toString();

			} catch (ParseException e) {
				// keep the raw timestamp
			}

			// Insert text
			title = author_name;
			// Reads as a handle, e.g. @abc, except for Facebook and blog sources.
			subtitle = tSource + source;
			body = message;
			profileImage = tProfileImgUrl;
			media = tMediaHtmlParsed;
			footer1 = postFooter1;
			// The time and the icon link share the second footer.
			footer2 = srcTime + postLinkHtml ;

		} catch (JSONException e) {
			// entry without an id is skipped
		}
	}


	public String html() {
		String rawHTML = "";

		if (type == FeedEntryType.SOCIAL) {
			rawHTML += PCoreSchoolProfile.htmlFeedBlock("feedblock", profileImage, title, subtitle, body, media, footer1, footer2);
		}

		// ----------------------------------------------------------
		//
		//	Build Notification Blocks
		//
		// ----------------------------------------------------------
		else if (type == FeedEntryType.NOTIFICATION) {

			// Linkify
			SpannableString spannedMessage = new SpannableString(body);
			// Linkify wraps URLs, emails and phone numbers in spans so Html.toHtml emits them as
			// anchors.
			Linkify.addLinks(spannedMessage, Linkify.ALL);
			String notifBody = Html.toHtml(spannedMessage);

			// Clean up off extraneous HTML tags that we won't need
			notifBody = notifBody.replace("<p dir=\"ltr\">", "").replace("</p>","");

			// Support Markdown
			notifBody = HGACoreUtils.markdownToHtml(notifBody).trim();

			// Strip off any <p> tag at the beginning and ending
			notifBody = notifBody.substring(3, notifBody.length());
			// The closing tag is removed only when it is the last four characters, so a </p>
			// inside the text stays.
			if (notifBody.indexOf("</p>") == notifBody.length() - 4) {
				notifBody = notifBody.substring(0, notifBody.length() - 4);
			}

			rawHTML =
					"<div class='notifblock'>" +
							"<img src='file:///android_asset/fanotifications.svg' class='nbimg' />" +
							"<strong>" + title + "</strong>" +
							"<br/>" +
							"<span class='highlight'>"+ subtitle + "</span>" +
							"<div class='nbb'>" +
								notifBody +
							"</div>" +
							"</div>";
		}

		// NEWS BLOCK
		else if (type == FeedEntryType.NEWS) {

			// News blocks use the generic notification icon and put the read-more link in the
			// first footer slot.
			rawHTML +=
					PCoreSchoolProfile.htmlFeedBlock("feedblock", "file:///android_asset/fanotifications.svg", title, subtitle, body, "", link, footer2);
		}

		return rawHTML;
	}


	public enum FeedEntryType { SOCIAL, NOTIFICATION, NEWS, NONE }
}
