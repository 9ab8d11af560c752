package net.cyratro.android.videoapputilites;

/**
 * Resource ids the library uses, taken from the library's R (generated for this package by aapt
 * alongside the application's R). Library code names resources only through this class.
 */
public final class AppResources {
  public static final class string {
    public static final int about_title = net.cyratro.android.videoapputilites.R.string.about_title;
    public static final int about_version = net.cyratro.android.videoapputilites.R.string.about_version;
    public static final int common_google_play_services_enable_button = net.cyratro.android.videoapputilites.R.string.common_google_play_services_enable_button;
    public static final int common_google_play_services_enable_text = net.cyratro.android.videoapputilites.R.string.common_google_play_services_enable_text;
    public static final int common_google_play_services_enable_title = net.cyratro.android.videoapputilites.R.string.common_google_play_services_enable_title;
    public static final int common_google_play_services_install_button = net.cyratro.android.videoapputilites.R.string.common_google_play_services_install_button;
    public static final int common_google_play_services_install_text = net.cyratro.android.videoapputilites.R.string.common_google_play_services_install_text;
    public static final int common_google_play_services_install_title = net.cyratro.android.videoapputilites.R.string.common_google_play_services_install_title;
    public static final int common_google_play_services_unknown_issue = net.cyratro.android.videoapputilites.R.string.common_google_play_services_unknown_issue;
    public static final int common_google_play_services_unsupported_text = net.cyratro.android.videoapputilites.R.string.common_google_play_services_unsupported_text;
    public static final int common_google_play_services_update_button = net.cyratro.android.videoapputilites.R.string.common_google_play_services_update_button;
    public static final int common_google_play_services_update_text = net.cyratro.android.videoapputilites.R.string.common_google_play_services_update_text;
    public static final int common_google_play_services_update_title = net.cyratro.android.videoapputilites.R.string.common_google_play_services_update_title;
    public static final int common_google_play_services_updating_text = net.cyratro.android.videoapputilites.R.string.common_google_play_services_updating_text;
    public static final int common_ok = net.cyratro.android.videoapputilites.R.string.common_ok;
    public static final int common_request_error = net.cyratro.android.videoapputilites.R.string.common_request_error;
    public static final int dialog_new_version_already_actual = net.cyratro.android.videoapputilites.R.string.dialog_new_version_already_actual;
    public static final int dialog_new_version_title = net.cyratro.android.videoapputilites.R.string.dialog_new_version_title;
    public static final int do_not_remind_me_button = net.cyratro.android.videoapputilites.R.string.do_not_remind_me_button;
    public static final int new_version_download_description = net.cyratro.android.videoapputilites.R.string.new_version_download_description;
    public static final int prefs_volume_default = net.cyratro.android.videoapputilites.R.string.prefs_volume_default;
    public static final int prefs_volume_title_summary = net.cyratro.android.videoapputilites.R.string.prefs_volume_title_summary;
    public static final int start_auto_update = net.cyratro.android.videoapputilites.R.string.start_auto_update;
    public static final int start_simple_update_download = net.cyratro.android.videoapputilites.R.string.start_simple_update_download;
    public static final int update_url = net.cyratro.android.videoapputilites.R.string.update_url;
  }

  public static final class layout {
    public static final int about = net.cyratro.android.videoapputilites.R.layout.about;
    public static final int cast_controller = net.cyratro.android.videoapputilites.R.layout.cast_controller;
    public static final int dialog = net.cyratro.android.videoapputilites.R.layout.dialog;
    public static final int dialog_new_version = net.cyratro.android.videoapputilites.R.layout.dialog_new_version;
  }

  public static final class id {
    public static final int about_check_updates = net.cyratro.android.videoapputilites.R.id.about_check_updates;
    public static final int about_description = net.cyratro.android.videoapputilites.R.id.about_description;
    public static final int about_title = net.cyratro.android.videoapputilites.R.id.about_title;
    public static final int about_version = net.cyratro.android.videoapputilites.R.id.about_version;
    public static final int cast_ad_container = net.cyratro.android.videoapputilites.R.id.cast_ad_container;
    public static final int cast_title = net.cyratro.android.videoapputilites.R.id.cast_title;
    public static final int dialog_action_button = net.cyratro.android.videoapputilites.R.id.dialog_action_button;
    public static final int dialog_message = net.cyratro.android.videoapputilites.R.id.dialog_message;
    public static final int new_version_auto_update = net.cyratro.android.videoapputilites.R.id.new_version_auto_update;
    public static final int new_version_changes = net.cyratro.android.videoapputilites.R.id.new_version_changes;
    public static final int new_version_download = net.cyratro.android.videoapputilites.R.id.new_version_download;
    public static final int new_version_name = net.cyratro.android.videoapputilites.R.id.new_version_name;
    public static final int new_version_remind_later = net.cyratro.android.videoapputilites.R.id.new_version_remind_later;
  }

  public static final class xml {
    public static final int application_preference = net.cyratro.android.videoapputilites.R.xml.application_preference;
  }
}
