package com.quavilia.vizibeeaudit;

public final class R {
    public static final class anim {
        public static final int activity_in=0x7f040000;
        public static final int activity_out=0x7f040001;
        public static final int fade_in_dialog=0x7f040002;
        public static final int fade_out_dialog=0x7f040003;
    }
    public static final class array {
        public static final int distributor_array=0x7f080001;
        public static final int town_array=0x7f080000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050005;
        public static final int blue=0x7f050000;
        public static final int brand_blue=0x7f050007;
        public static final int brand_red=0x7f050008;
        public static final int gray=0x7f050003;
        public static final int oxford_blue=0x7f050006;
        public static final int red=0x7f050004;
        public static final int white=0x7f050001;
        public static final int yellow=0x7f050002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int andmarketing=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int britannia=0x7f020002;
        public static final int calendar=0x7f020003;
        public static final int capture_photo_selector=0x7f020004;
        public static final int i=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int iconaudit=0x7f020007;
        public static final int image_border=0x7f020008;
        public static final int info_details=0x7f020009;
        public static final int info_selector=0x7f02000a;
        public static final int ipress=0x7f02000b;
        public static final int logo=0x7f02000c;
        public static final int logo_only=0x7f02000d;
        public static final int quavilia_logo=0x7f02000e;
        public static final int next=0x7f02000f;
        public static final int next_selector=0x7f020010;
        public static final int nextpress=0x7f020011;
        public static final int prev=0x7f020012;
        public static final int prev_selector=0x7f020013;
        public static final int prevpress=0x7f020014;
        public static final int progress_selector=0x7f020015;
        public static final int radio_button_no=0x7f020016;
        public static final int radio_button_yes=0x7f020017;
        public static final int radio_select_green=0x7f020018;
        public static final int radio_select_red=0x7f020019;
        public static final int radio_unselect=0x7f02001a;
        public static final int round=0x7f02001b;
        public static final int spennerbox=0x7f02001c;
        public static final int spinner=0x7f02001d;
        public static final int spinner_selector=0x7f02001e;
        public static final int spinnerpress=0x7f02001f;
        public static final int submit=0x7f020020;
        public static final int submit_selector=0x7f020021;
        public static final int submitpress=0x7f020022;
        public static final int takepic=0x7f020023;
        public static final int takepicpress=0x7f020024;
        public static final int textbox=0x7f020025;
        public static final int tittlebar=0x7f020026;
    }
    public static final class id {
        public static final int btnDate=0x7f0a0020;
        public static final int btnDate2=0x7f0a0023;
        public static final int btnDate3=0x7f0a0026;
        public static final int btnDate4=0x7f0a002d;
        public static final int btnFifth=0x7f0a003c;
        public static final int btnFourth=0x7f0a003a;
        public static final int btnImage=0x7f0a0012;
        public static final int btnNext=0x7f0a0002;
        public static final int btnPest=0x7f0a0033;
        public static final int btnPicture=0x7f0a001a;
        public static final int btnPrev=0x7f0a0001;
        public static final int btnRoofLeak=0x7f0a0030;
        public static final int btnSixth=0x7f0a0041;
        public static final int btn_submit=0x7f0a000d;
        public static final int childLayout=0x7f0a0032;
        public static final int childQuestion=0x7f0a0009;
        public static final int dateLayout=0x7f0a001d;
        public static final int dateLayout2=0x7f0a002a;
        public static final int editBrandName=0x7f0a002b;
        public static final int editDate=0x7f0a001f;
        public static final int editDate2=0x7f0a0022;
        public static final int editDate3=0x7f0a0025;
        public static final int editDate4=0x7f0a002c;
        public static final int editPassword=0x7f0a002f;
        public static final int editTSI=0x7f0a0046;
        public static final int editUserName=0x7f0a002e;
        public static final int firstQuestion=0x7f0a0015;
        public static final int imageDistributorBoard=0x7f0a0013;
        public static final int imageFifth=0x7f0a003d;
        public static final int imageFourth=0x7f0a003b;
        public static final int imageInfra=0x7f0a001c;
        public static final int imagePest=0x7f0a0034;
        public static final int imagePestChild=0x7f0a0035;
        public static final int imagePicture=0x7f0a001b;
        public static final int imageRoofLeak=0x7f0a0031;
        public static final int imageSixth=0x7f0a0042;
        public static final int imageView1=0x7f0a0039;
        public static final int labelCake=0x7f0a001e;
        public static final int labelGoodDay=0x7f0a0024;
        public static final int labelQuestion=0x7f0a0011;
        public static final int labelQuestion2=0x7f0a0029;
        public static final int labelQuestion3=0x7f0a0040;
        public static final int labelQuestionID=0x7f0a0005;
        public static final int labelQuestionID2=0x7f0a0027;
        public static final int labelQuestionID3=0x7f0a003e;
        public static final int labelRusk=0x7f0a0021;
        public static final int labelScore=0x7f0a0010;
        public static final int labelScore2=0x7f0a0028;
        public static final int labelScore3=0x7f0a003f;
        public static final int labelTitle=0x7f0a0003;
        public static final int pager=0x7f0a0000;
        public static final int progressBar=0x7f0a000f;
        public static final int questionLayout=0x7f0a0004;
        public static final int radioAudit=0x7f0a0043;
        public static final int radioConfirm=0x7f0a0006;
        public static final int radioConfirm2=0x7f0a000a;
        public static final int radioConfirm3=0x7f0a0017;
        public static final int radioExpired=0x7f0a0047;
        public static final int radioExtAuditor=0x7f0a0045;
        public static final int radioNo=0x7f0a0008;
        public static final int radioNo2=0x7f0a000c;
        public static final int radioNo3=0x7f0a0019;
        public static final int radioNo_exp=0x7f0a0049;
        public static final int radioTSI=0x7f0a0044;
        public static final int radioYes=0x7f0a0007;
        public static final int radioYes2=0x7f0a000b;
        public static final int radioYes3=0x7f0a0018;
        public static final int radioYes_exp=0x7f0a0048;
        public static final int secondQuestion=0x7f0a0016;
        public static final int section_label=0x7f0a0014;
        public static final int spinnerDistributor=0x7f0a0037;
        public static final int spinnerTown=0x7f0a0036;
        public static final int txtHowMany=0x7f0a0038;
        public static final int txtPercentage=0x7f0a000e;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int audit_completion=0x7f030001;
        public static final int dairy_products=0x7f030002;
        public static final int distributor_board=0x7f030003;
        public static final int fragment_main=0x7f030004;
        public static final int handling=0x7f030005;
        public static final int info=0x7f030006;
        public static final int infra_strucure=0x7f030007;
        public static final int inventory_management=0x7f030008;
        public static final int login_audit=0x7f030009;
        public static final int maintenance=0x7f03000a;
        public static final int select_distributor=0x7f03000b;
        public static final int simple_spinner_dropdown_item=0x7f03000c;
        public static final int simple_spinner_item=0x7f03000d;
        public static final int splash_screen=0x7f03000e;
        public static final int storage=0x7f03000f;
        public static final int titlebar=0x7f030010;
    }
    public static final class string {
        public static final int action_settings=0x7f070005;
        public static final int app_name=0x7f070000;
        public static final int dairy_ques_10_i=0x7f07001c;
        public static final int dairy_ques_10_ii=0x7f07001d;
        public static final int distributor_board=0x7f070006;
        public static final int handling_ques_7=0x7f070013;
        public static final int handling_ques_7_i=0x7f070014;
        public static final int handling_ques_7_ii=0x7f070015;
        public static final int hello_world=0x7f070004;
        public static final int infra_ques_1=0x7f070007;
        public static final int inventory_ques_8_i=0x7f070016;
        public static final int inventory_ques_8_ii=0x7f070017;
        public static final int inventory_ques_9_i=0x7f070018;
        public static final int inventory_ques_9_ii=0x7f070019;
        public static final int inventory_ques_9_iii=0x7f07001a;
        public static final int inventory_ques_9_iv=0x7f07001b;
        public static final int maintenance_ques_2=0x7f070008;
        public static final int maintenance_ques_3=0x7f070009;
        public static final int maintenance_ques_3_i=0x7f07000a;
        public static final int maintenance_ques_3_ii=0x7f07000b;
        public static final int storage_ques_4=0x7f07000c;
        public static final int storage_ques_5=0x7f07000d;
        public static final int storage_ques_6=0x7f07000e;
        public static final int storage_ques_6_i=0x7f07000f;
        public static final int storage_ques_6_ii=0x7f070010;
        public static final int storage_ques_6_iii=0x7f070011;
        public static final int storage_ques_6_iv=0x7f070012;
        public static final int title_section1=0x7f070001;
        public static final int title_section2=0x7f070002;
        public static final int title_section3=0x7f070003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int dialog_animation_fade=0x7f090004;
        public static final int spinnerDropDownItemStyle=0x7f090003;
        public static final int spinnerItemStyle=0x7f090002;
    }
}
