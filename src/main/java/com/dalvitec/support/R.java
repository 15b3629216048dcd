package com.dalvitec.support;

public final class R {
    public static final class styleable {
        public static final int[] PullToRefresh = new int[]{R.attr.ptrRefreshableViewBackground, R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor, R.attr.ptrHeaderSubTextColor, R.attr.ptrMode, R.attr.ptrShowIndicator, R.attr.ptrDrawable, R.attr.ptrDrawableStart, R.attr.ptrDrawableEnd, R.attr.ptrOverScroll, R.attr.ptrHeaderTextAppearance, R.attr.ptrSubHeaderTextAppearance, R.attr.ptrAnimationStyle, R.attr.ptrScrollingWhileRefreshingEnabled, R.attr.ptrListViewExtrasEnabled, R.attr.ptrRotateDrawableWhilePulling, R.attr.ptrAdapterViewBackground, R.attr.ptrDrawableTop, R.attr.ptrDrawableBottom};
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] SlidingMenu = new int[]{R.attr.slidingMode, R.attr.viewAbove, R.attr.viewBehind, R.attr.behindOffset, R.attr.behindWidth, R.attr.behindScrollScale, R.attr.touchModeAbove, R.attr.touchModeBehind, R.attr.shadowDrawable, R.attr.shadowWidth, R.attr.fadeEnabled, R.attr.fadeDegree, R.attr.selectorEnabled, R.attr.selectorDrawable};
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_slidingMode = 0;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
    }

    public static final class style {
        public static final int Custom_Dialog = 2131296303;
        public static final int Custom_Dialog_Dim = 2131296304;
    }

    public static final class string {
        public static final int action_settings = 2131361812;
        public static final int picture_image_loading = 2131361863;
        public static final int picture_load_image_failed = 2131361864;
        public static final int picture_next_album = 2131361865;
        public static final int picture_previous_album = 2131361866;
        public static final int picture_save_fail = 2131361867;
        public static final int picture_save_succeed = 2131361868;
        public static final int pull_to_refresh_footer_hint_ready = 2131361874;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131361793;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131361794;
        public static final int pull_to_refresh_from_bottom_release_label = 2131361795;
        public static final int pull_to_refresh_header_hint_loading = 2131361875;
        public static final int pull_to_refresh_header_hint_normal = 2131361876;
        public static final int pull_to_refresh_header_hint_normal2 = 2131361877;
        public static final int pull_to_refresh_header_hint_ready = 2131361878;
        public static final int pull_to_refresh_header_last_time = 2131361879;
        public static final int pull_to_refresh_network_error = 2131361880;
        public static final int pull_to_refresh_no_more_data = 2131361881;
        public static final int pull_to_refresh_pull_label = 2131361796;
        public static final int pull_to_refresh_refreshing_label = 2131361797;
        public static final int pull_to_refresh_release_label = 2131361798;
        public static final int pushmsg_center_load_more_ongoing_text = 2131361882;
        public static final int pushmsg_center_no_more_msg = 2131361883;
        public static final int pushmsg_center_pull_down_text = 2131361884;
        public static final int pushmsg_center_pull_down_update_time = 2131361885;
        public static final int pushmsg_center_pull_release_text = 2131361886;
        public static final int pushmsg_center_pull_up_text = 2131361887;
        public static final int str_back = 2131361799;
        public static final int str_loading = 2131361800;
        public static final int str_ok = 2131361801;
        public static final int xsearch_loading = 2131362132;
    }

    public static final class layout {
        public static final int main = 2130903180;
        public static final int pull_refresh_webview = 2130903185;
        public static final int pull_to_load_footer = 2130903186;
        public static final int pull_to_refresh_header = 2130903187;
        public static final int pull_to_refresh_header_horizontal = 2130903188;
        public static final int pull_to_refresh_header_vertical = 2130903189;
        public static final int yi_dialog = 2130903203;
        public static final int yi_dialog_progress = 2130903204;
        public static final int yi_slidingmenumain = 2130903205;
    }

    public static final class id {
        public static final int both = 2131558433;
        public static final int btnaccesstoken = 2131558907;
        public static final int btncopy = 2131558919;
        public static final int btndelete = 2131558916;
        public static final int btndiff = 2131558918;
        public static final int btndownload = 2131558911;
        public static final int btnlist = 2131558910;
        public static final int btnlogout = 2131558920;
        public static final int btnmeta = 2131558913;
        public static final int btnmkdir = 2131558909;
        public static final int btnmove = 2131558915;
        public static final int btnquota = 2131558908;
        public static final int btnsearch = 2131558912;
        public static final int btnthumbnail = 2131558914;
        public static final int btnupload = 2131558917;
        public static final int disabled = 2131558434;
        public static final int dialogBtns = 2131558987;
        public static final int dialogMsg = 2131558986;
        public static final int dialogNo = 2131558989;
        public static final int dialogRoot = 2131558984;
        public static final int dialogText = 2131558985;
        public static final int dialogTitle = 2131558750;
        public static final int dialogYes = 2131558988;
        public static final int fl_inner = 2131558941;
        public static final int flip = 2131558440;
        public static final int fullscreen = 2131558454;
        public static final int gridview = 2131558413;
        public static final int imageView1 = 2131558906;
        public static final int left = 2131558452;
        public static final int manualOnly = 2131558435;
        public static final int margin = 2131558455;
        public static final int progress_dialog_msg = 2131558992;
        public static final int progress_dialog_progress = 2131558991;
        public static final int progress_dialog_root = 2131558990;
        public static final int pullDownFromTop = 2131558436;
        public static final int pullFromEnd = 2131558437;
        public static final int pullFromStart = 2131558438;
        public static final int pullUpFromBottom = 2131558439;
        public static final int pull_to_load_footer_content = 2131558931;
        public static final int pull_to_load_footer_hint_textview = 2131558933;
        public static final int pull_to_load_footer_progressbar = 2131558932;
        public static final int pull_to_refresh_header_arrow = 2131558939;
        public static final int pull_to_refresh_header_content = 2131558934;
        public static final int pull_to_refresh_header_hint_textview = 2131558936;
        public static final int pull_to_refresh_header_progressbar = 2131558940;
        public static final int pull_to_refresh_header_text = 2131558935;
        public static final int pull_to_refresh_header_time = 2131558938;
        public static final int pull_to_refresh_image = 2131558942;
        public static final int pull_to_refresh_last_update_time_text = 2131558937;
        public static final int pull_to_refresh_progress = 2131558943;
        public static final int pull_to_refresh_sub_text = 2131558945;
        public static final int pull_to_refresh_text = 2131558944;
        public static final int pull_webview = 2131558930;
        public static final int right = 2131558453;
        public static final int rotate = 2131558441;
        public static final int scrollview = 2131558427;
        public static final int selected_view = 2131558430;
        public static final int slidingmenumain = 2131558993;
        public static final int webview = 2131558432;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2130837718;
        public static final int default_ptr_rotate = 2130837719;
        public static final int dialog_bg = 2130837732;
        public static final int ic_launcher = 2130838125;
        public static final int indicator_arrow = 2130838199;
        public static final int indicator_bg_bottom = 2130838201;
        public static final int indicator_bg_top = 2130838202;
        public static final int progress_bar_base = 2130838310;
        public static final int xsearch_loading = 2130838501;
        public static final int xsearch_msg_pull_arrow_down = 2130838502;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099657;
        public static final int activity_vertical_margin = 2131099662;
        public static final int header_footer_left_right_padding = 2131099668;
        public static final int header_footer_top_bottom_padding = 2131099669;
        public static final int indicator_corner_radius = 2131099679;
        public static final int indicator_internal_padding = 2131099680;
        public static final int indicator_right_padding = 2131099681;
        public static final int pciture_view_pager_margin = 2131099685;
        public static final int picture_action_bar_button_margin = 2131099686;
        public static final int picture_action_bar_height = 2131099687;
        public static final int picture_action_bar_page_index_text_size = 2131099688;
        public static final int picture_album_column_margin = 2131099689;
        public static final int picture_album_item_title_height = 2131099690;
        public static final int picture_album_text_margin = 2131099691;
        public static final int picture_album_title_text_size = 2131099692;
        public static final int picture_album_top_margin = 2131099693;
        public static final int picture_album_view_margin = 2131099694;
        public static final int picture_album_view_margin_bottom = 2131099695;
        public static final int picture_count_text_size = 2131099696;
        public static final int picture_loading_text_top_margin = 2131099697;
        public static final int picture_pull_to_refresh_footer_height = 2131099698;
        public static final int picture_pull_to_refresh_last_update_time_text_size = 2131099699;
        public static final int picture_pull_to_refresh_last_update_time_top_margin = 2131099700;
        public static final int picture_pull_to_refresh_loading_text_size = 2131099701;
        public static final int picture_reload_text_size = 2131099702;
        public static final int picture_user_guide_margin = 2131099703;
    }

    public static final class color {
        public static final int appColor = 2131492876;
        public static final int yiBlack = 2131492934;
        public static final int yiBlue = 2131492935;
        public static final int yiGreen = 2131492936;
        public static final int yiWhite = 2131492937;
    }

    public static final class attr {
        public static final int behindOffset = 2130772100;
        public static final int behindScrollScale = 2130772102;
        public static final int behindWidth = 2130772101;
        public static final int fadeDegree = 2130772108;
        public static final int fadeEnabled = 2130772107;
        public static final int ptrAdapterViewBackground = 2130772013;
        public static final int ptrAnimationStyle = 2130772009;
        public static final int ptrDrawable = 2130772003;
        public static final int ptrDrawableBottom = 2130772015;
        public static final int ptrDrawableEnd = 2130772005;
        public static final int ptrDrawableStart = 2130772004;
        public static final int ptrDrawableTop = 2130772014;
        public static final int ptrHeaderBackground = 2130771998;
        public static final int ptrHeaderSubTextColor = 2130772000;
        public static final int ptrHeaderTextAppearance = 2130772007;
        public static final int ptrHeaderTextColor = 2130771999;
        public static final int ptrListViewExtrasEnabled = 2130772011;
        public static final int ptrMode = 2130772001;
        public static final int ptrOverScroll = 2130772006;
        public static final int ptrRefreshableViewBackground = 2130771997;
        public static final int ptrRotateDrawableWhilePulling = 2130772012;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772010;
        public static final int ptrShowIndicator = 2130772002;
        public static final int ptrSubHeaderTextAppearance = 2130772008;
        public static final int selectorDrawable = 2130772110;
        public static final int selectorEnabled = 2130772109;
        public static final int shadowDrawable = 2130772105;
        public static final int shadowWidth = 2130772106;
        public static final int slidingMode = 2130772097;
        public static final int touchModeAbove = 2130772103;
        public static final int touchModeBehind = 2130772104;
        public static final int viewAbove = 2130772098;
        public static final int viewBehind = 2130772099;
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 2130968585;
        public static final int slide_in_from_top = 2130968586;
        public static final int slide_out_to_bottom = 2130968587;
        public static final int slide_out_to_top = 2130968588;
        public static final int splash_translate_out = 2130968589;
        public static final int update_loading_progressbar_anim = 2130968590;
    }
}
