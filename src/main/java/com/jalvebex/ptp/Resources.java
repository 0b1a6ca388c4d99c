/*
 * Defines named int constants in eight nested static classes, one per kind of entry (xml, strings,
 * raw, menu, layout, id, drawable, animation), so other code can use a name instead of a bare
 * number. There are no methods and no state. Each field is a Java constant variable, so its value
 * is copied into every class that reads it at compile time, and a changed value reaches a reader
 * only when that reader is recompiled. Each nested class has its own range of numbers, and no two
 * ranges overlap. The classes are declared from the highest range, Xml at 2131755008, down to the
 * lowest, Animation at 2130771968 to 2130771980.
 */
package com.jalvebex.ptp;

/**
 * Serves only as a namespace: it declares nothing but nested classes, so every lookup is written
 * with two levels, as in Resources.Id.button. Because every constant is a compile-time int, any of
 * them may appear as a case label in a switch. A string constant can also be passed where a layout
 * or drawable constant is expected without any compile error.
 */
public final class Resources {
    /**
     * Holds one constant, the highest value in the file. Its name looks like Layout.prefslayout
     * (2131361857) and Id.prefslayout (2131230964), but the three are separate constants with
     * unrelated values. A reference must therefore name the intended nested class, since the
     * compiler accepts any of the three wherever an int is expected.
     */
    public static final class Xml {
        public static final int prefs_layout = 2131755008;
    }

    /**
     * Holds 129 constants numbered without gaps from 2131558400 to 2131558528. The values follow
     * the plain character order of the names, so every name that starts with a capital letter
     * comes before the lower-case ones. For example, PTP_Response_UnknownVendorCode is 2131558491
     * and abc_action_bar_home_description is the next number, 2131558492. Within the capital
     * group, an underscore sorts after letters, which is why PREF_WATERMARK_TEXT (2131558456)
     * comes before PRE_CAT_SHARING (2131558457).
     */
    public static final class Strings {
        /**
         * Lowest value in Strings. Together with userManual at the top, it bounds the span used to
         * check that this group has no gaps.
         */
        public static final int AndroidPlaceholder = 2131558400;
        public static final int CAM_MODE_STRING = 2131558401;
        /**
         * The five CANON_Response_ constants take consecutive numbers from 2131558402 to
         * 2131558406. They sit apart from the NIKON_ and PTP_Response_ runs only because other
         * names sort between them: CARD_ and DEFAULT_ entries separate CANON_ from NIKON_. Nothing
         * in the numbers marks where one group ends and the next begins.
         */
        public static final int CANON_Response_Battery_Low = 2131558402;
        public static final int CANON_Response_Lens_Cover = 2131558403;
        public static final int CANON_Response_Not_Ready = 2131558404;
        public static final int CANON_Response_Operation_Refused = 2131558405;
        public static final int CANON_Response_Unknown_Command = 2131558406;
        /**
         * This constant and CARD_CONTENTS_TAG_IMAGE_KEY differ by one (2131558407 and 2131558408).
         * They hold int identifiers only, not any text those identifiers may stand for.
         */
        public static final int CARD_CONTENTS_TAG_BOOL_KEY = 2131558407;
        public static final int CARD_CONTENTS_TAG_IMAGE_KEY = 2131558408;
        public static final int DEFAULT_CLIENT_MODE_VALUE = 2131558409;
        /**
         * The seventeen NIKON_ constants run without gaps from 2131558410 to 2131558426, ordered
         * by name rather than by any grouping of meaning. NIKON_Invalid_ObjectPropCode
         * (2131558415) comes before NIKON_Invalid_ObjectProp_Format (2131558416) because a capital
         * C sorts before an underscore.
         */
        public static final int NIKON_Bulb_Release_Busy = 2131558410;
        public static final int NIKON_CameraMode_Not_Adjust_Fnumber = 2131558411;
        public static final int NIKON_Change_CameraMode_Failed = 2131558412;
        public static final int NIKON_Dust_Reference_Error = 2131558413;
        public static final int NIKON_Hardware_Error = 2131558414;
        public static final int NIKON_Invalid_ObjectPropCode = 2131558415;
        public static final int NIKON_Invalid_ObjectProp_Format = 2131558416;
        public static final int NIKON_Invalid_Status = 2131558417;
        public static final int NIKON_MfDrive_Step_End = 2131558418;
        public static final int NIKON_MfDrive_Step_Insufficiency = 2131558419;
        public static final int NIKON_Mirror_Up_Sequence = 2131558420;
        public static final int NIKON_Not_LiveView = 2131558421;
        public static final int NIKON_Out_Of_Focus = 2131558422;
        public static final int NIKON_Shutter_Speed_Bulb = 2131558423;
        public static final int NIKON_Store_Error = 2131558424;
        public static final int NIKON_Store_Unformatted = 2131558425;
        public static final int NIKON_Wb_Preset_Error = 2131558426;
        public static final int PC_MODE_STRING = 2131558427;
        /**
         * The PREF_ constants run from 2131558428 to 2131558456, which is 29 entries. The two
         * constants that follow, PRE_CAT_SHARING and PRE_CAT_STACKSHOT (2131558457 and
         * 2131558458), use a shorter prefix, so a text search for PREF_ alone finds the PREF_CAT_
         * entries but misses those two.
         */
        public static final int PREF_ADDITIONAL_DELAY_VALUE = 2131558428;
        public static final int PREF_AUTO_SHARING_ENABLED = 2131558429;
        public static final int PREF_CAPTURE_ACTIONS = 2131558430;
        public static final int PREF_CAT_ABOUT = 2131558431;
        public static final int PREF_CAT_GRIDLINES = 2131558432;
        public static final int PREF_CAT_SETTINGS_STRING = 2131558433;
        public static final int PREF_CAT_TRANSFER = 2131558434;
        public static final int PREF_CLIENT_MODE = 2131558435;
        public static final int PREF_CONNECTION_MODE = 2131558436;
        public static final int PREF_DROPBOX_SETTINGS = 2131558437;
        public static final int PREF_FILENAME_OVERLAY = 2131558438;
        public static final int PREF_FTP_ACCOUNT = 2131558439;
        /**
         * Like PREF_PSKEY and PREF_SSID, this field is only an int identifier. No credential or
         * network text is stored in this class.
         */
        public static final int PREF_FTP_PASSWORD = 2131558440;
        public static final int PREF_FTP_SERVER = 2131558441;
        public static final int PREF_FTP_SETTINGS = 2131558442;
        public static final int PREF_FTP_SUBDIRECTORY = 2131558443;
        public static final int PREF_GRIDLINES_COLOR = 2131558444;
        public static final int PREF_HDR_START_VALUE = 2131558445;
        public static final int PREF_NUM_GRIDLINES = 2131558446;
        public static final int PREF_PSKEY = 2131558447;
        public static final int PREF_SHARE_LIVE_VIEW = 2131558448;
        public static final int PREF_SHARING_ENABLED = 2131558449;
        public static final int PREF_SSID = 2131558450;
        public static final int PREF_STACK_SHOT_MODE = 2131558451;
        public static final int PREF_STACK_SHOT_TRIGGER_MODE = 2131558452;
        public static final int PREF_VERSION_NUMBER = 2131558453;
        public static final int PREF_WATERMARK = 2131558454;
        public static final int PREF_WATERMARK_ENABLED = 2131558455;
        public static final int PREF_WATERMARK_TEXT = 2131558456;
        public static final int PRE_CAT_SHARING = 2131558457;
        public static final int PRE_CAT_STACKSHOT = 2131558458;
        /**
         * The 33 PTP_Response_ constants run without gaps from 2131558459 to 2131558491, ordered
         * by the name after the prefix. A constant's place in this run says nothing about any
         * protocol value it may be paired with elsewhere.
         */
        public static final int PTP_Response_AccessDenied = 2131558459;
        public static final int PTP_Response_CaptureAlreadyTerminated = 2131558460;
        public static final int PTP_Response_DeviceBusy = 2131558461;
        public static final int PTP_Response_DevicePropNotSupported = 2131558462;
        public static final int PTP_Response_GeneralError = 2131558463;
        public static final int PTP_Response_IncompleteTransfer = 2131558464;
        public static final int PTP_Response_InvalidCodeFormat = 2131558465;
        public static final int PTP_Response_InvalidDevicePropFormat = 2131558466;
        public static final int PTP_Response_InvalidDevicePropValue = 2131558467;
        public static final int PTP_Response_InvalidObjectFormatCode = 2131558468;
        public static final int PTP_Response_InvalidObjectHandle = 2131558469;
        public static final int PTP_Response_InvalidParameter = 2131558470;
        public static final int PTP_Response_InvalidParentObject = 2131558471;
        public static final int PTP_Response_InvalidStorageId = 2131558472;
        public static final int PTP_Response_InvalidTransactionID = 2131558473;
        public static final int PTP_Response_NoThumbnailPresent = 2131558474;
        public static final int PTP_Response_NoValidObjectInfo = 2131558475;
        /**
         * Its value, 2131558476, comes only from name order: it falls between
         * PTP_Response_NoValidObjectInfo (2131558475) and PTP_Response_ObjectWriteProtected
         * (2131558477). It must not be compared with a numeric status code; it only identifies
         * this entry.
         */
        public static final int PTP_Response_OK = 2131558476;
        public static final int PTP_Response_ObjectWriteProtected = 2131558477;
        public static final int PTP_Response_OperationNotSupported = 2131558478;
        public static final int PTP_Response_ParameterNotSupported = 2131558479;
        public static final int PTP_Response_PartialDeletion = 2131558480;
        public static final int PTP_Response_SelfTestFailed = 2131558481;
        public static final int PTP_Response_SessionAlreadyOpened = 2131558482;
        public static final int PTP_Response_SessionNotOpen = 2131558483;
        public static final int PTP_Response_SpecificationByFormatUnsupported = 2131558484;
        public static final int PTP_Response_SpecificationOfDestinationUnsupported = 2131558485;
        public static final int PTP_Response_StoreFull = 2131558486;
        public static final int PTP_Response_StoreNotAvailable = 2131558487;
        public static final int PTP_Response_StoreReadOnly = 2131558488;
        public static final int PTP_Response_TransactionCanceled = 2131558489;
        public static final int PTP_Response_Undefined = 2131558490;
        public static final int PTP_Response_UnknownVendorCode = 2131558491;
        /**
         * The 29 abc_ constants take 2131558492 to 2131558520. They come after every capitalised
         * name and just before app_name at 2131558521, since abc_ sorts before app_.
         */
        public static final int abc_action_bar_home_description = 2131558492;
        public static final int abc_action_bar_up_description = 2131558493;
        public static final int abc_action_menu_overflow_description = 2131558494;
        public static final int abc_action_mode_done = 2131558495;
        public static final int abc_activity_chooser_view_see_all = 2131558496;
        public static final int abc_activitychooserview_choose_application = 2131558497;
        public static final int abc_capital_off = 2131558498;
        public static final int abc_capital_on = 2131558499;
        public static final int abc_font_family_body_1_material = 2131558500;
        public static final int abc_font_family_body_2_material = 2131558501;
        public static final int abc_font_family_button_material = 2131558502;
        public static final int abc_font_family_caption_material = 2131558503;
        public static final int abc_font_family_display_1_material = 2131558504;
        public static final int abc_font_family_display_2_material = 2131558505;
        public static final int abc_font_family_display_3_material = 2131558506;
        public static final int abc_font_family_display_4_material = 2131558507;
        public static final int abc_font_family_headline_material = 2131558508;
        public static final int abc_font_family_menu_material = 2131558509;
        public static final int abc_font_family_subhead_material = 2131558510;
        public static final int abc_font_family_title_material = 2131558511;
        public static final int abc_search_hint = 2131558512;
        public static final int abc_searchview_description_clear = 2131558513;
        public static final int abc_searchview_description_query = 2131558514;
        public static final int abc_searchview_description_search = 2131558515;
        public static final int abc_searchview_description_submit = 2131558516;
        public static final int abc_searchview_description_voice = 2131558517;
        public static final int abc_shareactionprovider_share_with = 2131558518;
        public static final int abc_shareactionprovider_share_with_application = 2131558519;
        public static final int abc_toolbar_collapse_description = 2131558520;
        public static final int app_name = 2131558521;
        public static final int crashDialogTest = 2131558522;
        public static final int dummy_button = 2131558523;
        public static final int dummy_content = 2131558524;
        public static final int jna_library_appname = 2131558525;
        public static final int search_menu_title = 2131558526;
        public static final int status_bar_notification_info_overflow = 2131558527;
        /**
         * Highest value in Strings, 2131558528. The span from AndroidPlaceholder (2131558400) to
         * this value is 129 numbers, exactly the number of fields here, which confirms the group
         * has no gaps.
         */
        public static final int userManual = 2131558528;
    }

    /**
     * Holds one constant, 2131492864, which lies between Menu's highest value (2131427331) and
     * Strings' lowest (2131558400). Only an int handle is stored here.
     */
    public static final class Raw {
        public static final int publickey = 2131492864;
    }

    /**
     * Holds four consecutive values, 2131427328 to 2131427331. Menu.image (2131427330) and
     * Id.image (2131230885) share a simple name but differ in value, so always qualify image with
     * its nested class. If both classes are statically imported on demand, a bare image becomes
     * ambiguous.
     */
    public static final class Menu {
        public static final int card_contents = 2131427328;
        public static final int card_contents_action_mode = 2131427329;
        public static final int image = 2131427330;
        public static final int main = 2131427331;
    }

    /**
     * Holds 85 fields numbered without gaps from 2131361792 to 2131361876. Most names follow
     * alphabetical order, but one entry sits out of that order, so a name's place in the alphabet
     * does not reliably predict its number.
     */
    public static final class Layout {
        /**
         * The 27 abc_ layout constants take 2131361792 to 2131361818. The first non-abc_ entry,
         * advanced_tripod_fragment, follows at 2131361819.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_button_bar_material = 2131361800;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_alert_dialog_title_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_header_item_layout = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        public static final int abc_tooltip = 2131361818;
        public static final int advanced_tripod_fragment = 2131361819;
        public static final int advanced_tripod_start_footer_layout = 2131361820;
        /**
         * Numbered 2131361821, directly after advanced_tripod_start_footer_layout (2131361820) and
         * before card_contents_layout (2131361822), even though its name would sort later.
         */
        public static final int jalvebex_toast_layout = 2131361821;
        public static final int card_contents_layout = 2131361822;
        public static final int connected_fragment = 2131361823;
        public static final int connecting_fragment = 2131361824;
        public static final int cr_image_fragment = 2131361825;
        public static final int data_tab_fragment = 2131361826;
        public static final int exposure_compensation_fragment = 2131361827;
        public static final int focus_tab_fragment = 2131361828;
        public static final int fps_duration_layout = 2131361829;
        public static final int full_screen_layout = 2131361830;
        public static final int gallery_image_pager = 2131361831;
        public static final int gallery_item_grid_image = 2131361832;
        public static final int gallery_item_pager_image = 2131361833;
        public static final int hdr_tab_fragment = 2131361834;
        public static final int image_preview_default_fragment = 2131361835;
        public static final int list_group = 2131361836;
        public static final int live_view_fragment = 2131361837;
        public static final int main_activity = 2131361838;
        public static final int my_time_picker = 2131361839;
        public static final int my_time_picker_dialog = 2131361840;
        /**
         * The fifteen notification_ layouts run without gaps from 2131361841 to 2131361855, in
         * name order. The action and media variants come before the template variants.
         */
        public static final int notification_action = 2131361841;
        public static final int notification_action_tombstone = 2131361842;
        public static final int notification_media_action = 2131361843;
        public static final int notification_media_cancel_action = 2131361844;
        public static final int notification_template_big_media = 2131361845;
        public static final int notification_template_big_media_custom = 2131361846;
        public static final int notification_template_big_media_narrow = 2131361847;
        public static final int notification_template_big_media_narrow_custom = 2131361848;
        public static final int notification_template_custom_big = 2131361849;
        public static final int notification_template_icon_group = 2131361850;
        public static final int notification_template_lines_media = 2131361851;
        public static final int notification_template_media = 2131361852;
        public static final int notification_template_media_custom = 2131361853;
        public static final int notification_template_part_chronometer = 2131361854;
        public static final int notification_template_part_time = 2131361855;
        public static final int numeric_list_item = 2131361856;
        /**
         * Shares its simple name with Id.prefslayout (2131230964) and closely matches
         * Xml.prefs_layout (2131755008). This one is 2131361857 and belongs only to the Layout
         * group.
         */
        public static final int prefslayout = 2131361857;
        public static final int properties_fragment = 2131361858;
        public static final int property_button_layout = 2131361859;
        public static final int property_option_item_layout = 2131361860;
        public static final int registration_fragment = 2131361861;
        public static final int select_dialog_item_material = 2131361862;
        public static final int select_dialog_multichoice_material = 2131361863;
        public static final int select_dialog_singlechoice_material = 2131361864;
        public static final int share_popup_window = 2131361865;
        public static final int spinner_list_item = 2131361866;
        public static final int stackshot_tab_fragment = 2131361867;
        public static final int support_simple_spinner_dropdown_item = 2131361868;
        public static final int switch_list_item = 2131361869;
        public static final int tabs_fragment = 2131361870;
        public static final int thumbnail = 2131361871;
        public static final int thumbnail_strip_fragment = 2131361872;
        public static final int timer_tab_fragment = 2131361873;
        public static final int tripod_fragment = 2131361874;
        public static final int tripod_tracker_layout = 2131361875;
        /**
         * Highest Layout value, 2131361876. Id tops out at 2131231082 and Menu starts at
         * 2131427328, so no layout number can equal a number from either neighbouring group.
         */
        public static final int wifi_list_layout = 2131361876;
    }

    /**
     * Has 335 fields spread over the 362 numbers from 2131230721 to 2131231082, so 27 numbers in
     * that span belong to no field here. For example, ButtonRotate is 2131230726 and
     * FrameLayoutLiveView is 2131230729, with no field at 2131230727 or 2131230728. Never work out
     * one id by adding an offset to another unless the run involved is shown below to be
     * contiguous.
     */
    public static final class Id {
        public static final int AutoResizeTextViewBatteryCover = 2131230721;
        public static final int AutoResizeTextViewEmailText = 2131230722;
        public static final int AutoResizeTextViewInternet = 2131230723;
        public static final int AutoResizeTextViewRegistration = 2131230724;
        public static final int AutoResizeTextViewSerial = 2131230725;
        public static final int ButtonRotate = 2131230726;
        public static final int FrameLayoutLiveView = 2131230729;
        /**
         * Because it is spelled with a capital I, this constant is numbered among the capitalised
         * names at 2131230730. That is far from imageButtonFocusUp1 (2131230889) and
         * imageButtonFocusUp2 (2131230890), so the focus-up constants do not form one numeric run.
         */
        public static final int ImageButtonFocusUp3 = 2131230730;
        public static final int ImageViewHistogram = 2131230731;
        public static final int LinearLayout1 = 2131230732;
        public static final int RelativeLayout1 = 2131230734;
        /**
         * Differs from spinnerNumShots only in the case of its first letter. Java treats the two
         * as different fields, and their values also differ: 2131230737 here and 2131231014 there.
         */
        public static final int SpinnerNumShots = 2131230737;
        /**
         * TextView01 to TextView05 are consecutive, from 2131230738 to 2131230742. They are
         * followed directly by action0 at 2131230743.
         */
        public static final int TextView01 = 2131230738;
        public static final int TextView02 = 2131230739;
        public static final int TextView03 = 2131230740;
        public static final int TextView04 = 2131230741;
        public static final int TextView05 = 2131230742;
        /**
         * The action_ run starting here ends at activity_chooser_view_content (2131230762).
         * action0 comes before action_bar because the digit 0 sorts before an underscore.
         */
        public static final int action0 = 2131230743;
        public static final int action_bar = 2131230744;
        public static final int action_bar_activity_content = 2131230745;
        public static final int action_bar_container = 2131230746;
        public static final int action_bar_root = 2131230747;
        public static final int action_bar_spinner = 2131230748;
        public static final int action_bar_subtitle = 2131230749;
        public static final int action_bar_title = 2131230750;
        public static final int action_container = 2131230751;
        public static final int action_context_bar = 2131230752;
        public static final int action_divider = 2131230753;
        public static final int action_image = 2131230754;
        public static final int action_menu_divider = 2131230755;
        public static final int action_menu_presenter = 2131230756;
        public static final int action_mode_bar = 2131230757;
        public static final int action_mode_bar_stub = 2131230758;
        public static final int action_mode_close_button = 2131230759;
        public static final int action_text = 2131230760;
        public static final int actions = 2131230761;
        public static final int activity_chooser_view_content = 2131230762;
        public static final int add = 2131230763;
        public static final int alertTitle = 2131230764;
        public static final int amPm = 2131230767;
        public static final int arrowLeftImage = 2131230768;
        public static final int arrowRightImage = 2131230769;
        public static final int arrowsInImage = 2131230770;
        public static final int arrowsOutImage = 2131230771;
        public static final int async = 2131230772;
        public static final int autoSharingEnabled = 2131230773;
        public static final int blocking = 2131230775;
        public static final int bottom = 2131230776;
        /**
         * Forty-two names that extend the button prefix, from buttonAperture to
         * buttonWhiteBalance, occupy 2131230778 to 2131230819 without gaps, right after the bare
         * button at 2131230777. Gaps appear on either side of this run: the run before it skips
         * 2131230774, and cancel_action at 2131230820 is followed by checkbox at 2131230824.
         */
        public static final int button = 2131230777;
        public static final int buttonAperture = 2131230778;
        public static final int buttonAutoExposureMode = 2131230779;
        public static final int buttonCancelExposureCompensation = 2131230780;
        public static final int buttonCancelFocusStack = 2131230781;
        public static final int buttonCancelHdr = 2131230782;
        public static final int buttonCancelOptions = 2131230783;
        public static final int buttonCancelStackShot = 2131230784;
        public static final int buttonCancelTimer = 2131230785;
        public static final int buttonDecreaseExposureBracketing = 2131230786;
        public static final int buttonDecreaseExposureCompensation = 2131230787;
        public static final int buttonDoRegister = 2131230788;
        public static final int buttonDriveMode = 2131230789;
        public static final int buttonExposureComp = 2131230790;
        public static final int buttonExposureCompEdit = 2131230791;
        public static final int buttonFocusMode = 2131230792;
        public static final int buttonHDRStartBracketing = 2131230793;
        public static final int buttonHide = 2131230794;
        public static final int buttonISO = 2131230795;
        public static final int buttonImageFormat = 2131230796;
        public static final int buttonIncreaseExposureBracketing = 2131230797;
        public static final int buttonIncreaseExposureCompensation = 2131230798;
        public static final int buttonLiveViewCapture = 2131230799;
        public static final int buttonLiveViewDriveMode = 2131230800;
        public static final int buttonLiveViewFocusMode = 2131230801;
        public static final int buttonMeteringMode = 2131230802;
        public static final int buttonMovieAperture = 2131230803;
        public static final int buttonMovieFocusMode = 2131230804;
        public static final int buttonMovieISO = 2131230805;
        public static final int buttonMovieRecord = 2131230806;
        public static final int buttonMovieShutterSpeed = 2131230807;
        public static final int buttonPanel = 2131230808;
        public static final int buttonPropertyOption = 2131230809;
        public static final int buttonSetExposureCompensation = 2131230810;
        public static final int buttonSetStackShotSetEnd = 2131230811;
        public static final int buttonSetStackShotSetStart = 2131230812;
        public static final int buttonShowAdvancedTripodConrol = 2131230813;
        public static final int buttonShutterSpeed = 2131230814;
        public static final int buttonStart = 2131230815;
        public static final int buttonStartBulb = 2131230816;
        public static final int buttonStartFocusStacking = 2131230817;
        public static final int buttonStartTimeLapse = 2131230818;
        public static final int buttonWhiteBalance = 2131230819;
        public static final int cancel_action = 2131230820;
        public static final int checkbox = 2131230824;
        public static final int chronometer = 2131230825;
        public static final int chronometer1 = 2131230826;
        public static final int connectButton = 2131230830;
        public static final int contentPanel = 2131230831;
        public static final int crImageViewPreview = 2131230832;
        public static final int custom = 2131230833;
        public static final int customPanel = 2131230834;
        public static final int decor_content_parent = 2131230835;
        public static final int default_activity_button = 2131230836;
        public static final int dropboxLogin = 2131230838;
        /**
         * editText is 2131230839, and the nine editText-prefixed names after it continue without
         * gaps to 2131230848. The lower-case edit_query follows at 2131230849 because a capital T
         * sorts before an underscore.
         */
        public static final int editText = 2131230839;
        public static final int editTextBulbInitialDelay = 2131230840;
        public static final int editTextBulbShotDuration = 2131230841;
        public static final int editTextEmailAddress = 2131230842;
        public static final int editTextHDRInitialDelay = 2131230843;
        public static final int editTextSerialNumber = 2131230844;
        public static final int editTextStepSize = 2131230845;
        public static final int editTextTimeLapseInitialDelay = 2131230846;
        public static final int editTextTimeLapseNumShots = 2131230847;
        public static final int editTextTimeLapseShotDelay = 2131230848;
        public static final int edit_query = 2131230849;
        public static final int end = 2131230850;
        public static final int end_padder = 2131230851;
        public static final int expand_activities_button = 2131230852;
        public static final int expandableListViewTripod = 2131230853;
        public static final int expanded_menu = 2131230854;
        public static final int footer = 2131230858;
        public static final int forever = 2131230859;
        /**
         * The frame-prefixed constants from frameBulbDisabled to frameTimerFeedback run without
         * gaps from 2131230860 to 2131230875. footer and forever come just before them, and the
         * run starts after a gap at 2131230855 to 2131230857.
         */
        public static final int frameBulbDisabled = 2131230860;
        public static final int frameFocusDisabled = 2131230861;
        public static final int frameFocusFeedback = 2131230862;
        public static final int frameFocusStackDisabled = 2131230863;
        public static final int frameHdrDisabled = 2131230864;
        public static final int frameHdrFeedback = 2131230865;
        public static final int frameLayoutFullScreen = 2131230866;
        public static final int frameLayoutGridImage = 2131230867;
        public static final int frameLayoutHDRPreferences = 2131230868;
        public static final int frameLayoutMainActivity = 2131230869;
        public static final int frameLayoutProperties = 2131230870;
        public static final int frameLayoutStackShotTab = 2131230871;
        public static final int frameLayoutTimerTabPreferences = 2131230872;
        public static final int frameStackShotFeedback = 2131230873;
        public static final int frameTimerDisabled = 2131230874;
        public static final int frameTimerFeedback = 2131230875;
        public static final int gridViewPropertyOptions = 2131230876;
        public static final int gridviewThumbnailGallery = 2131230877;
        public static final int home = 2131230878;
        public static final int horizontalScrollViewThumbs = 2131230880;
        public static final int hour = 2131230881;
        public static final int icon = 2131230882;
        public static final int icon_group = 2131230883;
        public static final int image = 2131230885;
        /**
         * imageButtonFocusDownNeg1 to imageButtonFocusDownNeg3 are 2131230886 to 2131230888, and
         * imageButtonFocusUp1 and imageButtonFocusUp2 follow at 2131230889 and 2131230890.
         * imageButtonStackShotDown and imageButtonStackShotUp continue at 2131230891 and
         * 2131230892.
         */
        public static final int imageButtonFocusDownNeg1 = 2131230886;
        public static final int imageButtonFocusDownNeg2 = 2131230887;
        public static final int imageButtonFocusDownNeg3 = 2131230888;
        public static final int imageButtonFocusUp1 = 2131230889;
        public static final int imageButtonFocusUp2 = 2131230890;
        public static final int imageButtonStackShotDown = 2131230891;
        public static final int imageButtonStackShotUp = 2131230892;
        public static final int imageViewCardContents = 2131230893;
        public static final int imageViewFocusBox = 2131230894;
        public static final int imageViewImagePreviewDefaultFragment = 2131230895;
        public static final int imageViewLiveView = 2131230896;
        public static final int imageViewMeteringMode = 2131230897;
        public static final int imageViewRecordingIcon = 2131230898;
        public static final int imageViewThumb = 2131230899;
        public static final int info = 2131230900;
        public static final int italic = 2131230901;
        public static final int itemCardContentsAction = 2131230902;
        public static final int itemDelete = 2131230903;
        public static final int itemSave = 2131230904;
        public static final int joystickView = 2131230905;
        public static final int layoutDnpPrint = 2131230906;
        public static final int layoutShareJalveBex = 2131230907;
        public static final int layoutShareOther = 2131230908;
        public static final int layoutShareSave = 2131230909;
        public static final int left = 2131230910;
        public static final int line1 = 2131230911;
        public static final int line3 = 2131230912;
        /**
         * The 22 linearLayout-prefixed constants run without gaps from 2131230913 to 2131230934,
         * in name order. linearLayoutMetaData (2131230919) therefore comes before
         * linearLayoutMetaData1 and linearLayoutMetaData2 (2131230920 and 2131230921).
         */
        public static final int linearLayoutCardContentsImage = 2131230913;
        public static final int linearLayoutData = 2131230914;
        public static final int linearLayoutExposureCompensation = 2131230915;
        public static final int linearLayoutHDRPreferences = 2131230916;
        public static final int linearLayoutHistogram = 2131230917;
        public static final int linearLayoutImagePreview = 2131230918;
        public static final int linearLayoutMetaData = 2131230919;
        public static final int linearLayoutMetaData1 = 2131230920;
        public static final int linearLayoutMetaData2 = 2131230921;
        public static final int linearLayoutMovieRecordingInfo = 2131230922;
        public static final int linearLayoutPropertOptions = 2131230923;
        public static final int linearLayoutProperties = 2131230924;
        public static final int linearLayoutShootMoveShoot = 2131230925;
        public static final int linearLayoutStackShotTab = 2131230926;
        public static final int linearLayoutStacking = 2131230927;
        public static final int linearLayoutTabAndPropertyHost = 2131230928;
        public static final int linearLayoutTabs = 2131230929;
        public static final int linearLayoutThumbnailAndPreviewLayout = 2131230930;
        public static final int linearLayoutThumbnails = 2131230931;
        public static final int linearLayoutThumbsCollection = 2131230932;
        public static final int linearLayoutTimerTabFeedback = 2131230933;
        public static final int linearLayoutTimerTabPreferences = 2131230934;
        public static final int listMode = 2131230935;
        public static final int list_item = 2131230936;
        public static final int loading = 2131230937;
        public static final int media_actions = 2131230938;
        public static final int menuImageItemShare = 2131230939;
        public static final int menuItemDelete = 2131230940;
        public static final int menuItemFullScreen = 2131230941;
        public static final int menuItemSettings = 2131230942;
        public static final int menuItemShare = 2131230943;
        public static final int message = 2131230944;
        public static final int minute = 2131230946;
        public static final int multiply = 2131230947;
        public static final int none = 2131230949;
        public static final int normal = 2131230950;
        public static final int notification_background = 2131230951;
        public static final int notification_main_column = 2131230952;
        public static final int notification_main_column_container = 2131230953;
        public static final int pager = 2131230954;
        public static final int parentPanel = 2131230955;
        /**
         * These pref-prefixed members of Id run from 2131230956 to 2131230963. Their values are
         * unrelated to the similarly named Strings constants; for example, prefCaptureAction is
         * 2131230956 while Strings.PREF_CAPTURE_ACTIONS is 2131558430.
         */
        public static final int prefCaptureAction = 2131230956;
        public static final int prefClientMode = 2131230957;
        public static final int prefFilenameOverlay = 2131230958;
        public static final int prefGridlineColors = 2131230959;
        public static final int prefNumGridlines = 2131230960;
        public static final int prefStackShotMode = 2131230961;
        public static final int prefStackTriggerMode = 2131230962;
        public static final int prefVersionNumber = 2131230963;
        public static final int prefslayout = 2131230964;
        public static final int progress_circular = 2131230965;
        public static final int progress_horizontal = 2131230966;
        /**
         * properties_row_0 to properties_row_4 hold the five consecutive values 2131230967 to
         * 2131230971, one of the contiguous runs within this group.
         */
        public static final int properties_row_0 = 2131230967;
        public static final int properties_row_1 = 2131230968;
        public static final int properties_row_2 = 2131230969;
        public static final int properties_row_3 = 2131230970;
        public static final int properties_row_4 = 2131230971;
        public static final int propertyButton = 2131230972;
        public static final int propertyButtonFrame = 2131230973;
        public static final int propertyImage = 2131230974;
        public static final int propertyTextView = 2131230975;
        public static final int radio = 2131230976;
        public static final int realtabcontent = 2131230977;
        public static final int refreshWiFiButton = 2131230978;
        public static final int registerWiFiButton = 2131230979;
        public static final int registerWiFiListTextView = 2131230980;
        public static final int relativeLayoutAdvancedTripod = 2131230981;
        public static final int relativeLayoutLiveHistogramSwitch = 2131230982;
        public static final int right = 2131230983;
        public static final int right_icon = 2131230984;
        public static final int right_side = 2131230985;
        public static final int screen = 2131230986;
        public static final int scrollIndicatorDown = 2131230987;
        public static final int scrollIndicatorUp = 2131230988;
        public static final int scrollView = 2131230989;
        public static final int search_badge = 2131230990;
        public static final int search_bar = 2131230991;
        public static final int search_button = 2131230992;
        public static final int search_close_btn = 2131230993;
        public static final int search_edit_frame = 2131230994;
        public static final int search_go_btn = 2131230995;
        public static final int search_mag_icon = 2131230996;
        public static final int search_plate = 2131230997;
        public static final int search_src_text = 2131230998;
        public static final int search_voice_btn = 2131230999;
        public static final int seekBar = 2131231000;
        public static final int select_dialog_listview = 2131231001;
        public static final int shareWatermark = 2131231002;
        public static final int sharepopup = 2131231003;
        public static final int sharingEnabled = 2131231004;
        public static final int shortcut = 2131231005;
        /**
         * spacer opens a contiguous stretch at 2131231009 that runs to up at 2131231075. The
         * number before it, 2131231006 to 2131231008, and the one after it, 2131231076, have no
         * field.
         */
        public static final int spacer = 2131231009;
        public static final int spinner = 2131231010;
        public static final int spinnerHDRNumShots = 2131231011;
        public static final int spinnerHDRProperty = 2131231012;
        public static final int spinnerHDRStepSize = 2131231013;
        public static final int spinnerNumShots = 2131231014;
        public static final int spinnerStartValue = 2131231015;
        public static final int spinnerstepSize = 2131231016;
        public static final int split_action_bar = 2131231017;
        public static final int src_atop = 2131231018;
        public static final int src_in = 2131231019;
        public static final int src_over = 2131231020;
        public static final int stackShotDistancetextView = 2131231021;
        public static final int stackShotSeekBar = 2131231022;
        public static final int start = 2131231023;
        public static final int status_bar_latest_event_content = 2131231024;
        public static final int submenuarrow = 2131231025;
        public static final int submit_area = 2131231026;
        public static final int switch1 = 2131231027;
        public static final int switchLiveHistogram = 2131231028;
        public static final int tabMode = 2131231029;
        public static final int tableRow1 = 2131231030;
        public static final int tag_transition_group = 2131231031;
        public static final int text = 2131231032;
        public static final int text2 = 2131231033;
        public static final int textSpacerNoButtons = 2131231034;
        public static final int textSpacerNoTitle = 2131231035;
        /**
         * textView is 2131231036, followed by textView2 and textView3, and the textView-prefixed
         * names continue without gaps to textViewTimerFeedback at 2131231062.
         */
        public static final int textView = 2131231036;
        public static final int textView2 = 2131231037;
        public static final int textView3 = 2131231038;
        public static final int textViewAperture = 2131231039;
        public static final int textViewBulbDisabled = 2131231040;
        public static final int textViewDisabled = 2131231041;
        public static final int textViewDnpPrint = 2131231042;
        public static final int textViewExposureCompensation = 2131231043;
        public static final int textViewExposureCompensationTitle = 2131231044;
        public static final int textViewFeedback = 2131231045;
        public static final int textViewFilename = 2131231046;
        public static final int textViewFocusStackFeedback = 2131231047;
        public static final int textViewFocusStackFeedbackTitle = 2131231048;
        public static final int textViewHdrFeedback = 2131231049;
        public static final int textViewHdrFeedbackTitle = 2131231050;
        public static final int textViewISO = 2131231051;
        public static final int textViewImageResolution = 2131231052;
        public static final int textViewLabel = 2131231053;
        public static final int textViewPropertyTitle = 2131231054;
        public static final int textViewSave = 2131231055;
        public static final int textViewScaleFactor = 2131231056;
        public static final int textViewShare = 2131231057;
        public static final int textViewShareMore = 2131231058;
        public static final int textViewShutterSpeed = 2131231059;
        public static final int textViewStackshotFeedback = 2131231060;
        public static final int textViewTimerDisabled = 2131231061;
        public static final int textViewTimerFeedback = 2131231062;
        public static final int time = 2131231063;
        public static final int timePicker = 2131231064;
        public static final int title = 2131231065;
        public static final int titleDividerNoCustom = 2131231066;
        public static final int title_template = 2131231067;
        public static final int toast_layout_root = 2131231068;
        public static final int toggleButtonFocus = 2131231069;
        public static final int toggleButtonLiveView = 2131231070;
        public static final int toggleButtonMovie = 2131231071;
        public static final int top = 2131231072;
        public static final int topPanel = 2131231073;
        public static final int uniform = 2131231074;
        public static final int up = 2131231075;
        public static final int waterMarkEnabled = 2131231077;
        public static final int watermarkText = 2131231078;
        public static final int wifiListTextView = 2131231079;
        public static final int wifiRadioGroup = 2131231080;
        /**
         * Highest Id value, 2131231082, reached after one more skipped number, 2131231081. Layout
         * begins at 2131361792, well above it.
         */
        public static final int wrap_content = 2131231082;
    }

    /**
     * Holds 370 fields numbered without gaps from 2131165184 to 2131165553. It is largely in name
     * order, with one entry placed out of that order at 2131165324, so a drawable should be looked
     * up by name rather than by its position in the alphabet.
     */
    public static final class Drawable {
        /**
         * The 83 abc_ drawables take 2131165184 to 2131165266, ending at abc_vector_test. The
         * androidmanual run starts at the next number.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
        public static final int abc_action_bar_item_background_material = 2131165185;
        public static final int abc_btn_borderless_material = 2131165186;
        public static final int abc_btn_check_material = 2131165187;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
        public static final int abc_btn_colored_material = 2131165190;
        public static final int abc_btn_default_mtrl_shape = 2131165191;
        public static final int abc_btn_radio_material = 2131165192;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
        public static final int abc_cab_background_internal_bg = 2131165197;
        public static final int abc_cab_background_top_material = 2131165198;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
        public static final int abc_control_background_material = 2131165200;
        public static final int abc_dialog_material_background = 2131165201;
        public static final int abc_edit_text_material = 2131165202;
        public static final int abc_ic_ab_back_material = 2131165203;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
        public static final int abc_ic_clear_material = 2131165205;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
        public static final int abc_ic_go_search_api_material = 2131165207;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
        public static final int abc_ic_menu_overflow_material = 2131165210;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
        public static final int abc_ic_search_api_material = 2131165214;
        public static final int abc_ic_star_black_16dp = 2131165215;
        public static final int abc_ic_star_black_36dp = 2131165216;
        public static final int abc_ic_star_black_48dp = 2131165217;
        public static final int abc_ic_star_half_black_16dp = 2131165218;
        public static final int abc_ic_star_half_black_36dp = 2131165219;
        public static final int abc_ic_star_half_black_48dp = 2131165220;
        public static final int abc_ic_voice_search_api_material = 2131165221;
        public static final int abc_item_background_holo_dark = 2131165222;
        public static final int abc_item_background_holo_light = 2131165223;
        public static final int abc_list_divider_mtrl_alpha = 2131165224;
        public static final int abc_list_focused_holo = 2131165225;
        public static final int abc_list_longpressed_holo = 2131165226;
        public static final int abc_list_pressed_holo_dark = 2131165227;
        public static final int abc_list_pressed_holo_light = 2131165228;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165229;
        public static final int abc_list_selector_background_transition_holo_light = 2131165230;
        public static final int abc_list_selector_disabled_holo_dark = 2131165231;
        public static final int abc_list_selector_disabled_holo_light = 2131165232;
        public static final int abc_list_selector_holo_dark = 2131165233;
        public static final int abc_list_selector_holo_light = 2131165234;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165235;
        public static final int abc_popup_background_mtrl_mult = 2131165236;
        public static final int abc_ratingbar_indicator_material = 2131165237;
        public static final int abc_ratingbar_material = 2131165238;
        public static final int abc_ratingbar_small_material = 2131165239;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165240;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165241;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165242;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165243;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165244;
        public static final int abc_seekbar_thumb_material = 2131165245;
        public static final int abc_seekbar_tick_mark_material = 2131165246;
        public static final int abc_seekbar_track_material = 2131165247;
        public static final int abc_spinner_mtrl_am_alpha = 2131165248;
        public static final int abc_spinner_textfield_background_material = 2131165249;
        public static final int abc_switch_thumb_material = 2131165250;
        public static final int abc_switch_track_mtrl_alpha = 2131165251;
        public static final int abc_tab_indicator_material = 2131165252;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165253;
        public static final int abc_text_cursor_material = 2131165254;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165255;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165256;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165257;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165258;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165259;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165260;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165261;
        public static final int abc_textfield_default_mtrl_alpha = 2131165262;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165263;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165264;
        public static final int abc_textfield_search_material = 2131165265;
        public static final int abc_vector_test = 2131165266;
        /**
         * The 35 androidmanual constants run from 2131165267 to 2131165301 in text order, not in
         * numeric-suffix order. androidmanual1 is 2131165267, androidmanual10 is 2131165268, and
         * androidmanual2 is 2131165278. Page n must therefore be chosen by name, never computed as
         * androidmanual1 plus n minus 1.
         */
        public static final int androidmanual1 = 2131165267;
        public static final int androidmanual10 = 2131165268;
        public static final int androidmanual11 = 2131165269;
        public static final int androidmanual12 = 2131165270;
        public static final int androidmanual13 = 2131165271;
        public static final int androidmanual14 = 2131165272;
        public static final int androidmanual15 = 2131165273;
        public static final int androidmanual16 = 2131165274;
        public static final int androidmanual17 = 2131165275;
        public static final int androidmanual18 = 2131165276;
        public static final int androidmanual19 = 2131165277;
        public static final int androidmanual2 = 2131165278;
        public static final int androidmanual20 = 2131165279;
        public static final int androidmanual21 = 2131165280;
        public static final int androidmanual22 = 2131165281;
        public static final int androidmanual23 = 2131165282;
        public static final int androidmanual24 = 2131165283;
        public static final int androidmanual25 = 2131165284;
        public static final int androidmanual26 = 2131165285;
        public static final int androidmanual27 = 2131165286;
        public static final int androidmanual28 = 2131165287;
        public static final int androidmanual29 = 2131165288;
        public static final int androidmanual3 = 2131165289;
        public static final int androidmanual30 = 2131165290;
        public static final int androidmanual31 = 2131165291;
        public static final int androidmanual32 = 2131165292;
        public static final int androidmanual33 = 2131165293;
        public static final int androidmanual34 = 2131165294;
        public static final int androidmanual35 = 2131165295;
        public static final int androidmanual4 = 2131165296;
        public static final int androidmanual5 = 2131165297;
        public static final int androidmanual6 = 2131165298;
        public static final int androidmanual7 = 2131165299;
        public static final int androidmanual8 = 2131165300;
        public static final int androidmanual9 = 2131165301;
        public static final int arrowdown = 2131165302;
        public static final int arrowleftmedium = 2131165303;
        public static final int arrowlefttailsmall = 2131165304;
        public static final int arrowrightmedium = 2131165305;
        public static final int arrowrighttailsmall = 2131165306;
        public static final int arrowsin = 2131165307;
        public static final int arrowsout = 2131165308;
        public static final int barlogo = 2131165309;
        /**
         * Values follow text order, not charge level: batteryindicator_0 is 2131165310,
         * batteryindicator_100 is 2131165311, and batteryindicator_25 is 2131165312. noconnection
         * comes last at 2131165315, so mapping a level to one of these needs an explicit table
         * rather than arithmetic.
         */
        public static final int batteryindicator_0 = 2131165310;
        public static final int batteryindicator_100 = 2131165311;
        public static final int batteryindicator_25 = 2131165312;
        public static final int batteryindicator_50 = 2131165313;
        public static final int batteryindicator_75 = 2131165314;
        public static final int batteryindicator_noconnection = 2131165315;
        public static final int black_bg_white_border = 2131165316;
        public static final int blackbar1 = 2131165317;
        public static final int btn_gray = 2131165318;
        public static final int btn_toggle = 2131165319;
        public static final int btn_toggle_bg = 2131165320;
        public static final int camera = 2131165321;
        public static final int cameraconnected = 2131165322;
        public static final int cameradisconnected = 2131165323;
        /**
         * Numbered 2131165324, between cameradisconnected (2131165323) and cardcontents
         * (2131165325), away from where its name would sort.
         */
        public static final int jalvebex_logo = 2131165324;
        public static final int cardcontents = 2131165325;
        public static final int centerlogo = 2131165326;
        public static final int data = 2131165327;
        /**
         * The seventeen drive_mode_ constants run from 2131165328 to 2131165344 in text order.
         * drive_mode_timer_10_sec (2131165343) therefore comes before drive_mode_timer_2_sec
         * (2131165344).
         */
        public static final int drive_mode_continuous = 2131165328;
        public static final int drive_mode_continuous_high_plus = 2131165329;
        public static final int drive_mode_continuous_high_speed = 2131165330;
        public static final int drive_mode_continuous_low_speed = 2131165331;
        public static final int drive_mode_custom = 2131165332;
        public static final int drive_mode_delay_remote = 2131165333;
        public static final int drive_mode_quiet = 2131165334;
        public static final int drive_mode_quiet_continuous = 2131165335;
        public static final int drive_mode_remote = 2131165336;
        public static final int drive_mode_silent = 2131165337;
        public static final int drive_mode_silent_continuous = 2131165338;
        public static final int drive_mode_silent_continuous_high = 2131165339;
        public static final int drive_mode_silent_continuous_low = 2131165340;
        public static final int drive_mode_single = 2131165341;
        public static final int drive_mode_timer = 2131165342;
        public static final int drive_mode_timer_10_sec = 2131165343;
        public static final int drive_mode_timer_2_sec = 2131165344;
        public static final int exifbar = 2131165345;
        public static final int exposurecompensation = 2131165346;
        public static final int exposurecompensationmeter = 2131165347;
        public static final int exposurecompensationmeter2 = 2131165348;
        public static final int exposurecompensationmeter_copy = 2131165349;
        public static final int exposurecompensationmeter_small = 2131165350;
        public static final int exposurecompensationoutline = 2131165351;
        public static final int feature_demo = 2131165352;
        public static final int feature_demo_iphone = 2131165353;
        public static final int focusdownbig = 2131165354;
        public static final int focusdownmedium = 2131165355;
        public static final int focusdownsmall = 2131165356;
        public static final int focusupbig = 2131165357;
        public static final int focusupmedium = 2131165358;
        public static final int focusupsmall = 2131165359;
        public static final int gear = 2131165360;
        public static final int hdr = 2131165361;
        public static final int ic_jalvebex_launcher = 2131165362;
        public static final int ic_jalvebex_share_launcher = 2131165363;
        /**
         * The 126 image_format_ constants run without gaps from 2131165364 to 2131165489. Names
         * with a double underscore after raw and names with raw_plus_ are separate constants; for
         * example, image_format_raw__large_fine_jpeg is 2131165418 while
         * image_format_raw_plus_large_fine_jpeg is 2131165432. One name,
         * image_format_medium_plus_m1_normal_jpg (2131165383), ends in _jpg rather than _jpeg, so
         * a search on the longer suffix misses it.
         */
        public static final int image_format_compressed_raw = 2131165364;
        public static final int image_format_compressed_raw_plus_large_fine_jpeg = 2131165365;
        public static final int image_format_compressed_raw_plus_large_normal_jpeg = 2131165366;
        public static final int image_format_compressed_raw_plus_medium_fine_jpeg = 2131165367;
        public static final int image_format_compressed_raw_plus_medium_normal_jpeg = 2131165368;
        public static final int image_format_compressed_raw_plus_s1_fine_jpeg = 2131165369;
        public static final int image_format_compressed_raw_plus_s1_normal_jpeg = 2131165370;
        public static final int image_format_compressed_raw_plus_s2_fine_jpeg = 2131165371;
        public static final int image_format_large_fine_jpeg = 2131165372;
        public static final int image_format_large_none_jpeg = 2131165373;
        public static final int image_format_large_normal_jpeg = 2131165374;
        public static final int image_format_m1_fine_jpeg = 2131165375;
        public static final int image_format_m1_none_jpeg = 2131165376;
        public static final int image_format_m1_normal_jpeg = 2131165377;
        public static final int image_format_m2_fine_jpeg = 2131165378;
        public static final int image_format_m2_none_jpeg = 2131165379;
        public static final int image_format_m2_normal_jpeg = 2131165380;
        public static final int image_format_medium_fine_jpeg = 2131165381;
        public static final int image_format_medium_normal_jpeg = 2131165382;
        public static final int image_format_medium_plus_m1_normal_jpg = 2131165383;
        public static final int image_format_medium_raw = 2131165384;
        public static final int image_format_medium_raw__large_fine_jpeg = 2131165385;
        public static final int image_format_medium_raw__large_none_jpeg = 2131165386;
        public static final int image_format_medium_raw__large_normal_jpeg = 2131165387;
        public static final int image_format_medium_raw__m1_none_jpeg = 2131165388;
        public static final int image_format_medium_raw__m2_none_jpeg = 2131165389;
        public static final int image_format_medium_raw__medium_fine_jpeg = 2131165390;
        public static final int image_format_medium_raw__medium_normal_jpeg = 2131165391;
        public static final int image_format_medium_raw__s1_fine_jpeg = 2131165392;
        public static final int image_format_medium_raw__s1_normal_jpeg = 2131165393;
        public static final int image_format_medium_raw__s2_fine_jpeg = 2131165394;
        public static final int image_format_medium_raw__s3_fine_jpeg = 2131165395;
        public static final int image_format_medium_raw__small_fine_jpeg = 2131165396;
        public static final int image_format_medium_raw__small_none_jpeg = 2131165397;
        public static final int image_format_medium_raw__small_normal_jpeg = 2131165398;
        public static final int image_format_medium_raw_plus_large_fine_jpeg = 2131165399;
        public static final int image_format_medium_raw_plus_large_none_jpeg = 2131165400;
        public static final int image_format_medium_raw_plus_large_normal_jpeg = 2131165401;
        public static final int image_format_medium_raw_plus_m1_fine_jpeg = 2131165402;
        public static final int image_format_medium_raw_plus_m1_none_jpeg = 2131165403;
        public static final int image_format_medium_raw_plus_m1_normal_jpeg = 2131165404;
        public static final int image_format_medium_raw_plus_m2_fine_jpeg = 2131165405;
        public static final int image_format_medium_raw_plus_m2_none_jpeg = 2131165406;
        public static final int image_format_medium_raw_plus_m2_normal_jpeg = 2131165407;
        public static final int image_format_medium_raw_plus_medium_fine_jpeg = 2131165408;
        public static final int image_format_medium_raw_plus_medium_normal_jpeg = 2131165409;
        public static final int image_format_medium_raw_plus_s1_fine_jpeg = 2131165410;
        public static final int image_format_medium_raw_plus_s1_normal_jpeg = 2131165411;
        public static final int image_format_medium_raw_plus_s2_fine_jpeg = 2131165412;
        public static final int image_format_medium_raw_plus_s3_fine_jpeg = 2131165413;
        public static final int image_format_medium_raw_plus_small_fine_jpeg = 2131165414;
        public static final int image_format_medium_raw_plus_small_none_jpeg = 2131165415;
        public static final int image_format_medium_raw_plus_small_normal_jpeg = 2131165416;
        public static final int image_format_raw = 2131165417;
        public static final int image_format_raw__large_fine_jpeg = 2131165418;
        public static final int image_format_raw__large_none_jpeg = 2131165419;
        public static final int image_format_raw__large_normal_jpeg = 2131165420;
        public static final int image_format_raw__m1_none_jpeg = 2131165421;
        public static final int image_format_raw__m2_none_jpeg = 2131165422;
        public static final int image_format_raw__medium_fine_jpeg = 2131165423;
        public static final int image_format_raw__medium_normal_jpeg = 2131165424;
        public static final int image_format_raw__s1_fine_jpeg = 2131165425;
        public static final int image_format_raw__s1_normal_jpeg = 2131165426;
        public static final int image_format_raw__s2_fine_jpeg = 2131165427;
        public static final int image_format_raw__s3_fine_jpeg = 2131165428;
        public static final int image_format_raw__small_fine_jpeg = 2131165429;
        public static final int image_format_raw__small_none_jpeg = 2131165430;
        public static final int image_format_raw__small_normal_jpeg = 2131165431;
        public static final int image_format_raw_plus_large_fine_jpeg = 2131165432;
        public static final int image_format_raw_plus_large_none_jpeg = 2131165433;
        public static final int image_format_raw_plus_large_normal_jpeg = 2131165434;
        public static final int image_format_raw_plus_m1_fine_jpeg = 2131165435;
        public static final int image_format_raw_plus_m1_none_jpeg = 2131165436;
        public static final int image_format_raw_plus_m1_normal_jpeg = 2131165437;
        public static final int image_format_raw_plus_m2_fine_jpeg = 2131165438;
        public static final int image_format_raw_plus_m2_none_jpeg = 2131165439;
        public static final int image_format_raw_plus_m2_normal_jpeg = 2131165440;
        public static final int image_format_raw_plus_medium_fine_jpeg = 2131165441;
        public static final int image_format_raw_plus_medium_normal_jpeg = 2131165442;
        public static final int image_format_raw_plus_s1_fine_jpeg = 2131165443;
        public static final int image_format_raw_plus_s1_normal_jpeg = 2131165444;
        public static final int image_format_raw_plus_s2_fine_jpeg = 2131165445;
        public static final int image_format_raw_plus_s3_fine_jpeg = 2131165446;
        public static final int image_format_raw_plus_small_fine_jpeg = 2131165447;
        public static final int image_format_raw_plus_small_none_jpeg = 2131165448;
        public static final int image_format_raw_plus_small_normal_jpeg = 2131165449;
        public static final int image_format_s1_fine_jpeg = 2131165450;
        public static final int image_format_s1_normal_jpeg = 2131165451;
        public static final int image_format_s2_fine_jpeg = 2131165452;
        public static final int image_format_s3_fine_jpeg = 2131165453;
        public static final int image_format_small_fine_jpeg = 2131165454;
        public static final int image_format_small_none_jpeg = 2131165455;
        public static final int image_format_small_normal_jpeg = 2131165456;
        public static final int image_format_small_raw = 2131165457;
        public static final int image_format_small_raw__large_fine_jpeg = 2131165458;
        public static final int image_format_small_raw__large_none_jpeg = 2131165459;
        public static final int image_format_small_raw__large_normal_jpeg = 2131165460;
        public static final int image_format_small_raw__m1_none_jpeg = 2131165461;
        public static final int image_format_small_raw__m2_none_jpeg = 2131165462;
        public static final int image_format_small_raw__medium_fine_jpeg = 2131165463;
        public static final int image_format_small_raw__medium_normal_jpeg = 2131165464;
        public static final int image_format_small_raw__s1_fine_jpeg = 2131165465;
        public static final int image_format_small_raw__s1_normal_jpeg = 2131165466;
        public static final int image_format_small_raw__s2_fine_jpeg = 2131165467;
        public static final int image_format_small_raw__s3_fine_jpeg = 2131165468;
        public static final int image_format_small_raw__small_fine_jpeg = 2131165469;
        public static final int image_format_small_raw__small_none_jpeg = 2131165470;
        public static final int image_format_small_raw__small_normal_jpeg = 2131165471;
        public static final int image_format_small_raw_plus_large_fine_jpeg = 2131165472;
        public static final int image_format_small_raw_plus_large_none_jpeg = 2131165473;
        public static final int image_format_small_raw_plus_large_normal_jpeg = 2131165474;
        public static final int image_format_small_raw_plus_m1_fine_jpeg = 2131165475;
        public static final int image_format_small_raw_plus_m1_none_jpeg = 2131165476;
        public static final int image_format_small_raw_plus_m1_normal_jpeg = 2131165477;
        public static final int image_format_small_raw_plus_m2_fine_jpeg = 2131165478;
        public static final int image_format_small_raw_plus_m2_none_jpeg = 2131165479;
        public static final int image_format_small_raw_plus_m2_normal_jpeg = 2131165480;
        public static final int image_format_small_raw_plus_medium_fine_jpeg = 2131165481;
        public static final int image_format_small_raw_plus_medium_normal_jpeg = 2131165482;
        public static final int image_format_small_raw_plus_s1_fine_jpeg = 2131165483;
        public static final int image_format_small_raw_plus_s1_normal_jpeg = 2131165484;
        public static final int image_format_small_raw_plus_s2_fine_jpeg = 2131165485;
        public static final int image_format_small_raw_plus_s3_fine_jpeg = 2131165486;
        public static final int image_format_small_raw_plus_small_fine_jpeg = 2131165487;
        public static final int image_format_small_raw_plus_small_none_jpeg = 2131165488;
        public static final int image_format_small_raw_plus_small_normal_jpeg = 2131165489;
        public static final int imagesizedecrease = 2131165490;
        public static final int imagesizeincrease = 2131165491;
        /**
         * These three live_view_drive_mode_ constants (2131165492 to 2131165494) are separate from
         * the drive_mode_ run above. A value from one run cannot be turned into the matching value
         * of the other by arithmetic.
         */
        public static final int live_view_drive_mode_continuous = 2131165492;
        public static final int live_view_drive_mode_continuous_low_speed = 2131165493;
        public static final int live_view_drive_mode_single = 2131165494;
        public static final int liveview = 2131165495;
        public static final int magnifyingglass = 2131165496;
        /**
         * The eleven metering_mode_ constants take 2131165497 to 2131165507. Two names that differ
         * only by an underscore, metering_mode_highlight_weighted (2131165501) and
         * metering_mode_highlightweighted (2131165502), hold different values, so the spelling
         * decides which entry is selected.
         */
        public static final int metering_mode_center_weighted = 2131165497;
        public static final int metering_mode_center_weighted_average = 2131165498;
        public static final int metering_mode_center_weighted_nikon = 2131165499;
        public static final int metering_mode_evaluative = 2131165500;
        public static final int metering_mode_highlight_weighted = 2131165501;
        public static final int metering_mode_highlightweighted = 2131165502;
        public static final int metering_mode_multi_pattern = 2131165503;
        public static final int metering_mode_multi_segment = 2131165504;
        public static final int metering_mode_partial = 2131165505;
        public static final int metering_mode_spot = 2131165506;
        public static final int metering_mode_spot_nikon = 2131165507;
        public static final int moviecam = 2131165508;
        public static final int notification_action_background = 2131165509;
        public static final int notification_bg = 2131165510;
        public static final int notification_bg_low = 2131165511;
        public static final int notification_bg_low_normal = 2131165512;
        public static final int notification_bg_low_pressed = 2131165513;
        public static final int notification_bg_normal = 2131165514;
        public static final int notification_bg_normal_pressed = 2131165515;
        public static final int notification_icon_background = 2131165516;
        public static final int notification_template_icon_bg = 2131165517;
        public static final int notification_template_icon_low_bg = 2131165518;
        public static final int notification_tile_bg = 2131165519;
        public static final int notify_panel_notification_icon_bg = 2131165520;
        /**
         * raw_badge (2131165521) and rawbadge (2131165522) also differ only by an underscore and
         * are distinct constants.
         */
        public static final int raw_badge = 2131165521;
        public static final int rawbadge = 2131165522;
        public static final int recording = 2131165523;
        public static final int rounded_corners_darkgrey_bg = 2131165524;
        public static final int rounded_corners_white_bg = 2131165525;
        public static final int save = 2131165526;
        public static final int share = 2131165527;
        public static final int share_jalvebex = 2131165528;
        public static final int share_save = 2131165529;
        public static final int sliding_drawer_handle_bottom = 2131165530;
        public static final int stopwatch = 2131165531;
        public static final int tiffbadge = 2131165532;
        public static final int toggle_button_off = 2131165533;
        public static final int toggle_button_on = 2131165534;
        public static final int tooltip_frame_dark = 2131165535;
        public static final int tooltip_frame_light = 2131165536;
        public static final int trash = 2131165537;
        /**
         * The twelve white_balance_ constants run from 2131165538 to 2131165549.
         * white_balance_autoaaturallight (2131165539) and white_balance_autonaturallight
         * (2131165540) are two separate entries one apart.
         */
        public static final int white_balance_auto = 2131165538;
        public static final int white_balance_autoaaturallight = 2131165539;
        public static final int white_balance_autonaturallight = 2131165540;
        public static final int white_balance_autow = 2131165541;
        public static final int white_balance_cloudy = 2131165542;
        public static final int white_balance_color_temperature = 2131165543;
        public static final int white_balance_custom = 2131165544;
        public static final int white_balance_daylight = 2131165545;
        public static final int white_balance_flash = 2131165546;
        public static final int white_balance_fluorescent = 2131165547;
        public static final int white_balance_shade = 2131165548;
        public static final int white_balance_tungsten = 2131165549;
        /**
         * The four wifi_ constants are ordered by name, not by strength: wifi_full is 2131165550,
         * wifi_low 2131165551, wifi_medium 2131165552 and wifi_none 2131165553. A signal level
         * must be mapped to them explicitly.
         */
        public static final int wifi_full = 2131165550;
        public static final int wifi_low = 2131165551;
        public static final int wifi_medium = 2131165552;
        public static final int wifi_none = 2131165553;
    }

    /**
     * Holds thirteen consecutive values, 2130771968 to 2130771980, the lowest numbers in the file.
     * Twelve abc_ entries come first and fade_in_animation comes last.
     */
    public static final class Animation {
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int abc_tooltip_enter = 2130771978;
        public static final int abc_tooltip_exit = 2130771979;
        /**
         * Highest Animation value, 2130771980. The next group up, Drawable, starts at 2131165184,
         * so these numbers cannot collide with any drawable.
         */
        public static final int fade_in_animation = 2130771980;
    }
}
