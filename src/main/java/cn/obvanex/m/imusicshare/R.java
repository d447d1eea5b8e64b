package cn.obvanex.m.imusicshare;

public final class R {
    public static final class anim {
        public static final int appear=0x7f040000;
        public static final int disappear=0x7f040001;
        public static final int popup_enter=0x7f040002;
        public static final int popup_exit=0x7f040003;
        public static final int push_left_in=0x7f040004;
        public static final int push_left_out=0x7f040005;
        public static final int push_right_in=0x7f040006;
        public static final int push_right_out=0x7f040007;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010002;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int spots=0x7f010003;
    }
    public static final class color {
        public static final int body_background=0x7f050000;
        public static final int musiccloud_textcolor=0x7f050005;
        public static final int red_color=0x7f050006;
        public static final int title_separator=0x7f050002;
        public static final int title_text_color=0x7f050001;
        public static final int update_text_bg=0x7f050004;
        public static final int update_text_color=0x7f050003;
    }
    public static final class dimen {
        public static final int footer_height=0x7f060001;
        public static final int footer_weibo_width=0x7f060003;
        public static final int footer_width=0x7f060002;
        public static final int now_playing_height=0x7f060004;
        public static final int text_size_large=0x7f060007;
        public static final int text_size_medium=0x7f060006;
        public static final int text_size_small=0x7f060005;
        public static final int title_height=0x7f060000;
        public static final int title_text_length=0x7f060008;
    }
    public static final class drawable {
        public static final int ablum_default=0x7f020000;
        public static final int body_bg=0x7f020001;
        public static final int body_bg_2=0x7f020002;
        public static final int body_bg_musiccloud=0x7f020003;
        public static final int btn_bg_pressed=0x7f020004;
        public static final int btn_bg_selected=0x7f020005;
        public static final int corner_image=0x7f020006;
        public static final int fav_music_icon=0x7f020007;
        public static final int footer_bg=0x7f020008;
        public static final int footer_bg_selected=0x7f020009;
        public static final int h_seprator=0x7f02000a;
        public static final int ic_icon_baidu=0x7f02000b;
        public static final int ic_icon_google=0x7f02000c;
        public static final int ic_icon_imusic=0x7f02000d;
        public static final int ic_menu_about=0x7f02000e;
        public static final int ic_menu_exit=0x7f02000f;
        public static final int ic_menu_family=0x7f020010;
        public static final int ic_menu_fav=0x7f020011;
        public static final int ic_menu_home=0x7f020012;
        public static final int ic_menu_imusic=0x7f020013;
        public static final int ic_menu_musiccloud=0x7f020014;
        public static final int ic_menu_player=0x7f020015;
        public static final int ic_menu_songorder=0x7f020016;
        public static final int ic_menu_weibo=0x7f020017;
        public static final int ic_music_next=0x7f020018;
        public static final int ic_music_play=0x7f020019;
        public static final int ic_music_prev=0x7f02001a;
        public static final int ic_music_state=0x7f02001b;
        public static final int ic_musiccloud_footer_default=0x7f02001c;
        public static final int ic_musiccloud_footer_my=0x7f02001d;
        public static final int ic_title_fav=0x7f02001e;
        public static final int ic_title_faved=0x7f02001f;
        public static final int ic_title_list=0x7f020020;
        public static final int ic_title_next=0x7f020021;
        public static final int ic_title_ordersong=0x7f020022;
        public static final int ic_title_refresh=0x7f020023;
        public static final int ic_title_refresh_alt=0x7f020024;
        public static final int ic_title_refresh_default=0x7f020025;
        public static final int ic_title_refresh_light=0x7f020026;
        public static final int ic_title_search=0x7f020027;
        public static final int ic_title_search_alt=0x7f020028;
        public static final int ic_title_search_default=0x7f020029;
        public static final int ic_title_search_light=0x7f02002a;
        public static final int ic_title_weibo=0x7f02002b;
        public static final int icon=0x7f02002c;
        public static final int icon_baidu=0x7f02002d;
        public static final int icon_baidu_s=0x7f02002e;
        public static final int icon_google=0x7f02002f;
        public static final int icon_google_s=0x7f020030;
        public static final int icon_home=0x7f020031;
        public static final int icon_imusic=0x7f020032;
        public static final int icon_imusic_s=0x7f020033;
        public static final int icon_splash1=0x7f020034;
        public static final int icon_splash2=0x7f020035;
        public static final int icon_splash3=0x7f020036;
        public static final int icon_splash_text=0x7f020037;
        public static final int icon_task=0x7f020038;
        public static final int introduction1=0x7f020039;
        public static final int introduction2=0x7f02003a;
        public static final int introduction3=0x7f02003b;
        public static final int introduction4=0x7f02003c;
        public static final int loading01=0x7f02003d;
        public static final int loading02=0x7f02003e;
        public static final int loading03=0x7f02003f;
        public static final int loading04=0x7f020040;
        public static final int loading05=0x7f020041;
        public static final int loading06=0x7f020042;
        public static final int loading07=0x7f020043;
        public static final int loading08=0x7f020044;
        public static final int loading09=0x7f020045;
        public static final int loading10=0x7f020046;
        public static final int loading11=0x7f020047;
        public static final int loading12=0x7f020048;
        public static final int loading_01=0x7f020049;
        public static final int loading_02=0x7f02004a;
        public static final int loading_03=0x7f02004b;
        public static final int loading_04=0x7f02004c;
        public static final int loading_05=0x7f02004d;
        public static final int loading_06=0x7f02004e;
        public static final int loading_07=0x7f02004f;
        public static final int loading_08=0x7f020050;
        public static final int loading_09=0x7f020051;
        public static final int loading_10=0x7f020052;
        public static final int loading_11=0x7f020053;
        public static final int loading_12=0x7f020054;
        public static final int loading_icon=0x7f020055;
        public static final int main_bg=0x7f020056;
        public static final int main_bg_splash=0x7f020057;
        public static final int main_family=0x7f020058;
        public static final int main_fav=0x7f020059;
        public static final int main_imusic=0x7f02005a;
        public static final int main_musiccloud=0x7f02005b;
        public static final int main_player=0x7f02005c;
        public static final int main_songorder=0x7f02005d;
        public static final int main_weibo=0x7f02005e;
        public static final int menu_about=0x7f02005f;
        public static final int menu_about_alt=0x7f020060;
        public static final int menu_bg=0x7f020061;
        public static final int menu_exit=0x7f020062;
        public static final int menu_exit_alt=0x7f020063;
        public static final int menu_family=0x7f020064;
        public static final int menu_family_alt=0x7f020065;
        public static final int menu_fav=0x7f020066;
        public static final int menu_fav_alt=0x7f020067;
        public static final int menu_home=0x7f020068;
        public static final int menu_home_alt=0x7f020069;
        public static final int menu_imusic=0x7f02006a;
        public static final int menu_imusic_alt=0x7f02006b;
        public static final int menu_musiccloud=0x7f02006c;
        public static final int menu_musiccloud_alt=0x7f02006d;
        public static final int menu_player=0x7f02006e;
        public static final int menu_player_alt=0x7f02006f;
        public static final int menu_songorder=0x7f020070;
        public static final int menu_songorder_alt=0x7f020071;
        public static final int menu_weibo=0x7f020072;
        public static final int menu_weibo_alt=0x7f020073;
        public static final int music_baidu_s=0x7f020074;
        public static final int music_del=0x7f020075;
        public static final int music_del_s=0x7f020076;
        public static final int music_fav=0x7f020077;
        public static final int music_fav_s=0x7f020078;
        public static final int music_faved=0x7f020079;
        public static final int music_list=0x7f02007a;
        public static final int music_list_s=0x7f02007b;
        public static final int music_next=0x7f02007c;
        public static final int music_next_alt=0x7f02007d;
        public static final int music_next_s=0x7f02007e;
        public static final int music_pause=0x7f02007f;
        public static final int music_play=0x7f020080;
        public static final int music_play_alt=0x7f020081;
        public static final int music_prev=0x7f020082;
        public static final int music_prev_alt=0x7f020083;
        public static final int music_weibo=0x7f020084;
        public static final int music_weibo_s=0x7f020085;
        public static final int musiccloud_album_default=0x7f020086;
        public static final int musiccloud_album_default_alt=0x7f020087;
        public static final int musiccloud_album_my=0x7f020088;
        public static final int musiccloud_album_my_alt=0x7f020089;
        public static final int musiccloud_divider=0x7f02008a;
        public static final int musiccloud_footer_bg=0x7f02008b;
        public static final int order_song=0x7f02008c;
        public static final int order_song_s=0x7f02008d;
        public static final int pause_state=0x7f02008e;
        public static final int player_control_bg_down=0x7f02008f;
        public static final int player_control_bg_up=0x7f020090;
        public static final int player_pause=0x7f020091;
        public static final int player_play=0x7f020092;
        public static final int player_title_bg=0x7f020093;
        public static final int playing_state=0x7f020094;
        public static final int poon_00=0x7f020095;
        public static final int poon_01=0x7f020096;
        public static final int poon_02=0x7f020097;
        public static final int poon_03=0x7f020098;
        public static final int poon_04=0x7f020099;
        public static final int poon_05=0x7f02009a;
        public static final int poon_06=0x7f02009b;
        public static final int poon_07=0x7f02009c;
        public static final int poon_08=0x7f02009d;
        public static final int poon_09=0x7f02009e;
        public static final int poon_10=0x7f02009f;
        public static final int poon_11=0x7f0200a0;
        public static final int processbar=0x7f0200a1;
        public static final int processbg=0x7f0200a2;
        public static final int progress_player=0x7f0200a3;
        public static final int progress_round=0x7f0200a4;
        public static final int progress_round_full=0x7f0200a5;
        public static final int progress_style=0x7f0200a6;
        public static final int right_row=0x7f0200a7;
        public static final int shadow_bg=0x7f0200a8;
        public static final int skip=0x7f0200a9;
        public static final int splash=0x7f0200aa;
        public static final int thumb=0x7f0200ab;
        public static final int title_button=0x7f0200ac;
        public static final int title_line=0x7f0200ad;
        public static final int title_loading=0x7f0200ae;
        public static final int titlebar_divider=0x7f0200af;
        public static final int top_bg=0x7f0200b0;
        public static final int top_bg_light=0x7f0200b1;
        public static final int weibo_write=0x7f0200b2;
    }
    public static final class id {
        public static final int FavList=0x7f09000b;
        public static final int MusicWords=0x7f090023;
        public static final int RelativeLayout_Item=0x7f090047;
        public static final int SplashImageView=0x7f090053;
        public static final int action_Family=0x7f090014;
        public static final int action_Favorite=0x7f090015;
        public static final int action_music=0x7f090011;
        public static final int action_player=0x7f090016;
        public static final int action_weibo=0x7f090012;
        public static final int ad_layout=0x7f09002f;
        public static final int btn_imusic_next=0x7f090026;
        public static final int btn_imusic_play=0x7f090025;
        public static final int btn_order_song=0x7f09004f;
        public static final int btn_player_fav=0x7f09004e;
        public static final int btn_player_weibo=0x7f09004d;
        public static final int cancel=0x7f090005;
        public static final int default_album=0x7f09001a;
        public static final int default_album_layout=0x7f090019;
        public static final int description=0x7f090000;
        public static final int details=0x7f090042;
        public static final int domobAd=0x7f090030;
        public static final int endTime=0x7f09002a;
        public static final int family=0x7f090006;
        public static final int family_body=0x7f090007;
        public static final int favorite=0x7f090009;
        public static final int favorite_body=0x7f09000a;
        public static final int flaganim=0x7f09005c;
        public static final int gridview=0x7f09004a;
        public static final int h_seprator=0x7f09000c;
        public static final int home_root=0x7f09000f;
        public static final int image=0x7f090031;
        public static final int image_musicIcon=0x7f09004c;
        public static final int imusic=0x7f09000d;
        public static final int imusic_body=0x7f09000e;
        public static final int item_image=0x7f090048;
        public static final int item_text=0x7f090049;
        public static final int layout_baidu=0x7f09003b;
        public static final int layout_family_album=0x7f090036;
        public static final int layout_family_app=0x7f090037;
        public static final int layout_family_game=0x7f090038;
        public static final int layout_footer_family=0x7f090035;
        public static final int layout_footer_imusic=0x7f090039;
        public static final int layout_footer_weibo=0x7f09003d;
        public static final int layout_google=0x7f09003c;
        public static final int layout_imusic=0x7f09003a;
        public static final int layout_introduction1=0x7f090043;
        public static final int layout_introduction2=0x7f090044;
        public static final int layout_introduction3=0x7f090045;
        public static final int layout_introduction4=0x7f090046;
        public static final int layout_playControl=0x7f090024;
        public static final int layout_playProgress=0x7f090027;
        public static final int layout_player=0x7f09001f;
        public static final int layout_splash=0x7f090050;
        public static final int layout_weibo_home=0x7f09003e;
        public static final int layout_weibo_info=0x7f09003f;
        public static final int layout_weibo_profile=0x7f090040;
        public static final int loading=0x7f09005b;
        public static final int loadingBar=0x7f09001d;
        public static final int loadingIcon=0x7f090051;
        public static final int loading_icon=0x7f09005a;
        public static final int logoImageView=0x7f090052;
        public static final int main_body=0x7f090010;
        public static final int musicName=0x7f090032;
        public static final int music_image=0x7f090022;
        public static final int music_share=0x7f09001e;
        public static final int musiccloud_footer=0x7f090018;
        public static final int my_album=0x7f09001c;
        public static final int my_album_layout=0x7f09001b;
        public static final int ok=0x7f090004;
        public static final int parent=0x7f090017;
        public static final int playState=0x7f090034;
        public static final int playerTitle=0x7f09004b;
        public static final int player_body=0x7f090021;
        public static final int progressBar=0x7f090029;
        public static final int progress_bar=0x7f090002;
        public static final int search=0x7f09002b;
        public static final int separ1=0x7f090056;
        public static final int separ2=0x7f090058;
        public static final int shadow_image=0x7f090020;
        public static final int singer=0x7f090033;
        public static final int songOrder=0x7f09002c;
        public static final int song_num=0x7f090013;
        public static final int startTime=0x7f090028;
        public static final int title=0x7f090001;
        public static final int title_progress_bar=0x7f090055;
        public static final int title_refresh=0x7f090057;
        public static final int title_search=0x7f090059;
        public static final int title_text=0x7f090054;
        public static final int update=0x7f090003;
        public static final int web_view=0x7f090008;
        public static final int weibo=0x7f09002d;
        public static final int weibo_body=0x7f09002e;
        public static final int weibo_wirte=0x7f090041;
    }
    public static final class layout {
        public static final int activity_download=0x7f030000;
        public static final int activity_family=0x7f030001;
        public static final int activity_favorite=0x7f030002;
        public static final int activity_imusic=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_musiccloud=0x7f030005;
        public static final int activity_musicshare=0x7f030006;
        public static final int activity_player=0x7f030007;
        public static final int activity_search=0x7f030008;
        public static final int activity_songorder=0x7f030009;
        public static final int activity_weibo=0x7f03000a;
        public static final int ad_layout=0x7f03000b;
        public static final int favlist_row=0x7f03000c;
        public static final int footer_family=0x7f03000d;
        public static final int footer_imusic=0x7f03000e;
        public static final int footer_weibo=0x7f03000f;
        public static final int introduction=0x7f030010;
        public static final int menu_item=0x7f030011;
        public static final int menu_pop=0x7f030012;
        public static final int player_title=0x7f030013;
        public static final int splash=0x7f030014;
        public static final int titlebar=0x7f030015;
        public static final int titlebar_light=0x7f030016;
        public static final int titlebar_main=0x7f030017;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int cache_friends_data_url=0x7f07003a;
        public static final int connection_err=0x7f07002d;
        public static final int dl_msg=0x7f07002b;
        public static final int exit_msg=0x7f07002e;
        public static final int family_album_url=0x7f070031;
        public static final int family_app_url=0x7f070032;
        public static final int family_recommand_url=0x7f070033;
        public static final int family_title=0x7f070016;
        public static final int family_url=0x7f070018;
        public static final int favorite_title=0x7f070019;
        public static final int foot_album=0x7f070022;
        public static final int foot_app=0x7f070023;
        public static final int foot_baidu=0x7f070020;
        public static final int foot_game=0x7f070024;
        public static final int foot_google=0x7f070021;
        public static final int foot_imusic=0x7f07001f;
        public static final int imusic_baidu_url=0x7f070003;
        public static final int imusic_google_url=0x7f070004;
        public static final int imusic_home_url=0x7f070002;
        public static final int imusic_title=0x7f070001;
        public static final int jsonUrl=0x7f070039;
        public static final int music_cloud=0x7f070015;
        public static final int musiccloud_default=0x7f070037;
        public static final int musiccloud_default_album=0x7f070036;
        public static final int musiccloud_login_url=0x7f070034;
        public static final int musiccloud_my=0x7f070038;
        public static final int musiccloud_my_album=0x7f070035;
        public static final int order_song_title=0x7f07001e;
        public static final int order_song_url=0x7f070012;
        public static final int player_title=0x7f07001c;
        public static final int progress_alert=0x7f07002a;
        public static final int search_title=0x7f07001a;
        public static final int search_url=0x7f07001b;
        public static final int share_music=0x7f070007;
        public static final int share_music_title=0x7f07001d;
        public static final int share_url=0x7f07000e;
        public static final int song_num_url=0x7f070010;
        public static final int song_order_flag=0x7f070013;
        public static final int song_order_receive_flag=0x7f070014;
        public static final int song_order_url=0x7f07000f;
        public static final int song_order_url_receive=0x7f070011;
        public static final int songorder_title=0x7f070017;
        public static final int timeout=0x7f07002c;
        public static final int update_server=0x7f07002f;
        public static final int update_string=0x7f070029;
        public static final int update_verjson=0x7f070030;
        public static final int weibo_foot_home=0x7f070025;
        public static final int weibo_foot_info=0x7f070026;
        public static final int weibo_foot_profile=0x7f070027;
        public static final int weibo_foot_search=0x7f070028;
        public static final int weibo_home_url=0x7f070008;
        public static final int weibo_info_url=0x7f070009;
        public static final int weibo_profile_url=0x7f07000a;
        public static final int weibo_refresh_url=0x7f07000d;
        public static final int weibo_search_url=0x7f07000b;
        public static final int weibo_title=0x7f070005;
        public static final int weibo_url=0x7f070006;
        public static final int weibo_write_url=0x7f07000c;
    }
    public static final class style {
        public static final int Animations=0x7f080000;
        public static final int HomeButton=0x7f080002;
        public static final int PlayAction=0x7f080011;
        public static final int PlayerTitleAction=0x7f08000f;
        public static final int PlayerTitleBar=0x7f08000e;
        public static final int PlayerTitleText=0x7f080010;
        public static final int PopupAnimation=0x7f080001;
        public static final int TitleBar=0x7f080003;
        public static final int TitleBarAction=0x7f080006;
        public static final int TitleBarAction_light=0x7f080007;
        public static final int TitleBarLogo=0x7f080009;
        public static final int TitleBarLogo_light=0x7f08000a;
        public static final int TitleBarProgressIndicator=0x7f08000d;
        public static final int TitleBarSeparator=0x7f080008;
        public static final int TitleBarSpring=0x7f08000b;
        public static final int TitleBar_light=0x7f080004;
        public static final int TitleText=0x7f080005;
        public static final int heightSpring=0x7f08000c;
    }
    public static final class styleable {
        /** Attributes that can be used with a Gallery.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Gallery_android_galleryItemBackground cn.obvanex.m.imusicshare:android_galleryItemBackground}</code></td><td> 
           <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
           attribute's value can be found in the {@link #Gallery} array.</p>
           </td></tr>
           </table>
           @see #Gallery_android_galleryItemBackground
         */
        public static final int[] Gallery = {
            0x0101004c              };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
         * attribute's value can be found in the {@link #Gallery} array.
         * @attr name android:galleryItemBackground
         */
        public static final int Gallery_android_galleryItemBackground = 0;
        /** Attributes that can be used with a cn_domob_android_ads_DomobAdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #cn_domob_android_ads_DomobAdView_backgroundColor cn.obvanex.m.imusicshare:backgroundColor}</code></td><td></td></tr>
           <tr><td><code>{@link #cn_domob_android_ads_DomobAdView_keywords cn.obvanex.m.imusicshare:keywords}</code></td><td></td></tr>
           <tr><td><code>{@link #cn_domob_android_ads_DomobAdView_primaryTextColor cn.obvanex.m.imusicshare:primaryTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #cn_domob_android_ads_DomobAdView_refreshInterval cn.obvanex.m.imusicshare:refreshInterval}</code></td><td></td></tr>
           <tr><td><code>{@link #cn_domob_android_ads_DomobAdView_spots cn.obvanex.m.imusicshare:spots}</code></td><td></td></tr>
           </table>
           @see #cn_domob_android_ads_DomobAdView_backgroundColor
           @see #cn_domob_android_ads_DomobAdView_keywords
           @see #cn_domob_android_ads_DomobAdView_primaryTextColor
           @see #cn_domob_android_ads_DomobAdView_refreshInterval
           @see #cn_domob_android_ads_DomobAdView_spots
         */
        public static final int[] cn_domob_android_ads_DomobAdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004              };
        /**
         * <p>This symbol is the offset where the {@link cn.obvanex.m.imusicshare.R.attr#backgroundColor}
         * attribute's value can be found in the {@link #cn_domob_android_ads_DomobAdView} array.
         * @attr name cn.obvanex.m.imusicshare:backgroundColor
         */
        public static final int cn_domob_android_ads_DomobAdView_backgroundColor = 0;
        /**
         * <p>This symbol is the offset where the {@link cn.obvanex.m.imusicshare.R.attr#keywords}
         * attribute's value can be found in the {@link #cn_domob_android_ads_DomobAdView} array.
         * @attr name cn.obvanex.m.imusicshare:keywords
         */
        public static final int cn_domob_android_ads_DomobAdView_keywords = 2;
        /**
         * <p>This symbol is the offset where the {@link cn.obvanex.m.imusicshare.R.attr#primaryTextColor}
         * attribute's value can be found in the {@link #cn_domob_android_ads_DomobAdView} array.
         * @attr name cn.obvanex.m.imusicshare:primaryTextColor
         */
        public static final int cn_domob_android_ads_DomobAdView_primaryTextColor = 1;
        /**
         * <p>This symbol is the offset where the {@link cn.obvanex.m.imusicshare.R.attr#refreshInterval}
         * attribute's value can be found in the {@link #cn_domob_android_ads_DomobAdView} array.
         * @attr name cn.obvanex.m.imusicshare:refreshInterval
         */
        public static final int cn_domob_android_ads_DomobAdView_refreshInterval = 4;
        /**
         * <p>This symbol is the offset where the {@link cn.obvanex.m.imusicshare.R.attr#spots}
         * attribute's value can be found in the {@link #cn_domob_android_ads_DomobAdView} array.
         * @attr name cn.obvanex.m.imusicshare:spots
         */
        public static final int cn_domob_android_ads_DomobAdView_spots = 3;
    }
}
