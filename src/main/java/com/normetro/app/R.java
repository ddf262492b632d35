package com.normetro.app;

public final class R {

    private R() {
    }

    public static final class anim {
        public static int wave_anim = 0x7f01002c;

        private anim() {
        }
    }

    public static final class color {
        public static int accent_yellow = 0x7f05001b;
        public static int active_card_background = 0x7f05001c;
        public static int background_color = 0x7f05001f;
        public static int bg_gradient_start = 0x7f050024;
        public static int black = 0x7f050025;
        public static int brand_bachata_1 = 0x7f050026;
        public static int brand_bachata_2 = 0x7f050027;
        public static int brand_bachata_3 = 0x7f050028;
        public static int brand_bachata_4 = 0x7f050029;
        public static int brand_default_1 = 0x7f05002a;
        public static int brand_default_2 = 0x7f05002b;
        public static int brand_default_3 = 0x7f05002c;
        public static int brand_default_4 = 0x7f05002d;
        public static int brand_qm_1 = 0x7f05002e;
        public static int brand_qm_2 = 0x7f05002f;
        public static int brand_qm_3 = 0x7f050030;
        public static int brand_qm_4 = 0x7f050031;
        public static int brand_sublime_1 = 0x7f050032;
        public static int brand_sublime_2 = 0x7f050033;
        public static int brand_sublime_3 = 0x7f050034;
        public static int brand_sublime_4 = 0x7f050035;
        public static int brand_tr_1 = 0x7f050036;
        public static int brand_tr_2 = 0x7f050037;
        public static int brand_tr_3 = 0x7f050038;
        public static int brand_tr_4 = 0x7f050039;
        public static int colorPrimary = 0x7f050048;
        public static int colorPrimaryVariant = 0x7f050049;
        public static int glass_background = 0x7f050078;
        public static int glass_stroke = 0x7f050079;
        public static int gradient_center = 0x7f05007a;
        public static int gradient_end = 0x7f05007b;
        public static int gradient_start = 0x7f05007c;
        public static int primary_green = 0x7f0503bd;
        public static int purple_500 = 0x7f0503c4;
        public static int purple_700 = 0x7f0503c5;
        public static int seek_bar_background = 0x7f0503cc;
        public static int seek_bar_progress = 0x7f0503cd;
        public static int seek_bar_secondary_progress = 0x7f0503ce;
        public static int splash_background_color = 0x7f0503cf;
        public static int splash_background_dark = 0x7f0503d0;
        public static int teal_200 = 0x7f0503d7;
        public static int teal_700 = 0x7f0503d8;
        public static int text_primary = 0x7f0503d9;
        public static int text_secondary = 0x7f0503da;
        public static int white = 0x7f0503df;

        private color() {
        }
    }

    public static final class dimen {
        public static int card_default_elevation = 0x7f060052;
        public static int seek_bar_thickness = 0x7f060400;
        public static int seek_bar_thumb_size = 0x7f060401;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_button_active = 0x7f07007a;
        public static int bg_button_shadow = 0x7f07007b;
        public static int bg_button_squircle = 0x7f07007c;
        public static int bg_glass_card = 0x7f07007d;
        public static int bg_main_gradient = 0x7f07007e;
        public static int bg_play_button_large = 0x7f07007f;
        public static int bg_splash_gradient = 0x7f070080;
        public static int circle_button_bg = 0x7f070089;
        public static int ic_arrow_back_white = 0x7f070092;
        public static int ic_artwork = 0x7f070093;
        public static int ic_close_white = 0x7f07009c;
        public static int ic_dot_red = 0x7f07009d;
        public static int ic_error_white = 0x7f07009e;
        public static int ic_launcher_background = 0x7f0700a2;
        public static int ic_launcher_foreground = 0x7f0700a3;
        public static int ic_launcher_tr = 0x7f0700a4;
        public static int ic_loading_white = 0x7f0700a5;
        public static int ic_logo_tr = 0x7f0700a6;
        public static int ic_more_vert_white = 0x7f0700aa;
        public static int ic_music_note_yellow = 0x7f0700b0;
        public static int ic_pause_back = 0x7f0700b1;
        public static int ic_pause_green = 0x7f0700b2;
        public static int ic_pause_symbol = 0x7f0700b3;
        public static int ic_pause_white = 0x7f0700b4;
        public static int ic_play = 0x7f0700b5;
        public static int ic_play_black = 0x7f0700b6;
        public static int ic_play_green = 0x7f0700b7;
        public static int ic_play_symbol = 0x7f0700b8;
        public static int ic_play_white = 0x7f0700b9;
        public static int ic_radio = 0x7f0700ba;
        public static int ic_radio_placeholder = 0x7f0700bb;
        public static int ic_share_white = 0x7f0700bd;
        public static int ic_skip_next = 0x7f0700be;
        public static int ic_skip_previous = 0x7f0700bf;
        public static int ic_sound_wave = 0x7f0700c0;
        public static int ic_splash_logo = 0x7f0700c1;
        public static int ic_thumbnail = 0x7f0700c2;
        public static int ic_tr_launcher = 0x7f0700c3;
        public static int ic_volume_down_white = 0x7f0700c4;
        public static int ic_volume_up_white = 0x7f0700c5;
        public static int ic_wave_static = 0x7f0700c6;
        public static int ice_play_arrow = 0x7f0700c7;
        public static int music_wave_animation = 0x7f070150;
        public static int primary_color_circle_button = 0x7f07015f;
        public static int primary_color_rounded_button = 0x7f070160;
        public static int rounded_corner = 0x7f070161;
        public static int rounded_square_background = 0x7f070162;
        public static int seekbar_progress = 0x7f070163;
        public static int seekbar_thumb = 0x7f070164;
        public static int thumb_volume = 0x7f070166;
        public static int wave_anim = 0x7f070169;
        public static int waveform = 0x7f07016a;

        private drawable() {
        }
    }

    public static final class font {
        public static int app_font = 0x7f080000;
        public static int oswald_bold = 0x7f080001;
        public static int oswald_extralight = 0x7f080002;
        public static int oswald_light = 0x7f080003;
        public static int oswald_medium = 0x7f080004;
        public static int oswald_regular = 0x7f080005;
        public static int oswald_semibold = 0x7f080006;
        public static int poppins_bold = 0x7f080007;
        public static int poppins_bolditalic = 0x7f080008;
        public static int poppins_extrabold = 0x7f080009;
        public static int poppins_light = 0x7f08000a;
        public static int poppins_medium = 0x7f08000b;
        public static int poppins_mediumitalic = 0x7f08000c;
        public static int poppins_regular = 0x7f08000d;
        public static int poppins_semibold = 0x7f08000e;
        public static int robotocondensed_bold = 0x7f08000f;
        public static int robotocondensed_bolditalic = 0x7f080010;
        public static int robotocondensed_italic = 0x7f080011;
        public static int robotocondensed_light = 0x7f080012;
        public static int robotocondensed_lightitalic = 0x7f080013;
        public static int robotocondensed_regular = 0x7f080014;

        private font() {
        }
    }

    public static final class id {
        public static int action_about = 0x7f090035;
        public static int action_exit = 0x7f090040;
        public static int action_privacy = 0x7f090047;
        public static int albumArt = 0x7f09004e;
        public static int appTitle = 0x7f09005c;
        public static int artistName = 0x7f09005e;
        public static int backButton = 0x7f09006a;
        public static int backgroundImageView = 0x7f09006b;
        public static int btnCancelExit = 0x7f090079;
        public static int btnCloseDialog = 0x7f09007a;
        public static int btnConfirmExit = 0x7f09007b;
        public static int btnExitApp = 0x7f09007c;
        public static int btnMenu = 0x7f09007d;
        public static int cardAlbumArt = 0x7f090083;
        public static int cardImageContainer = 0x7f090084;
        public static int controlButtonsLayout = 0x7f0900a3;
        public static int headerLayout = 0x7f0900f7;
        public static int mainRootLayout = 0x7f090123;
        public static int miniPlayerContainer = 0x7f090142;
        public static int miniPlayerLoading = 0x7f090143;
        public static int miniPlayerNextButton = 0x7f090144;
        public static int miniPlayerPlayPauseButton = 0x7f090145;
        public static int miniPlayerPreviousButton = 0x7f090146;
        public static int miniPlayerStationDescription = 0x7f090147;
        public static int miniPlayerStationLogo = 0x7f090148;
        public static int miniPlayerStationName = 0x7f090149;
        public static int playPauseButton = 0x7f0901a0;
        public static int playbackControls = 0x7f0901a1;
        public static int playerNextButton = 0x7f0901a2;
        public static int playerPlayPauseButton = 0x7f0901a3;
        public static int playerPreviousButton = 0x7f0901a4;
        public static int playerStationDescription = 0x7f0901a5;
        public static int playerStationName = 0x7f0901a6;
        public static int playerVolumeSeekBar = 0x7f0901a7;
        public static int rvStations = 0x7f0901bb;
        public static int shareButton = 0x7f0901d3;
        public static int songTitle = 0x7f0901e2;
        public static int soundWaveAnim = 0x7f0901e3;
        public static int stationDescription = 0x7f0901f9;
        public static int stationLogo = 0x7f0901fa;
        public static int stationName = 0x7f0901fb;
        public static int statusContainer = 0x7f0901fc;
        public static int tvStatus = 0x7f090239;
        public static int tvTimer = 0x7f09023a;
        public static int volumeControlLayout = 0x7f09024c;
        public static int volumeDownIcon = 0x7f09024d;
        public static int volumeUpIcon = 0x7f09024e;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0c001c;
        public static int activity_player = 0x7f0c001d;
        public static int dialog_about = 0x7f0c002e;
        public static int dialog_exit = 0x7f0c002f;
        public static int station_item = 0x7f0c0082;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 0x7f0e0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int raw = 0x7f110000;
        public static int wave_anim = 0x7f110001;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001e;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_App_Starting = 0x7f13025f;
        public static int Theme_NormeTro = 0x7f1302cc;
        public static int Theme_NormeTro_NoActionBar = 0x7f1302cd;

        private style() {
        }
    }

    public static final class xml {
        public static int automotive_app_desc = 0x7f150000;
        public static int backup_rules = 0x7f150001;
        public static int data_extraction_rules = 0x7f150002;

        private xml() {
        }
    }
}
