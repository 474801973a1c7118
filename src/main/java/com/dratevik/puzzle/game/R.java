package com.dratevik.puzzle.game;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f06003f;

    public static final int blackTrans = 0x7f060040;

    public static final int darkgray = 0x7f06005d;

    public static final int ic_launcher_background = 0x7f06008e;

    public static final int purple_200 = 0x7f06026c;

    public static final int purple_500 = 0x7f06026d;

    public static final int purple_700 = 0x7f06026e;

    public static final int teal_200 = 0x7f06027c;

    public static final int teal_700 = 0x7f06027d;

    public static final int white = 0x7f060283;
  }

  public static final class drawable {
    private drawable() {}

    public static final int button_gradient_background = 0x7f0800e9;

    public static final int frame_3_2 = 0x7f080102;

    public static final int frame_square = 0x7f080103;

    public static final int gradient_background = 0x7f080106;

    public static final int gradient_background_toolbar = 0x7f080107;

    public static final int ic_eyeicon = 0x7f08010a;

    public static final int ic_fullscreen = 0x7f08010b;

    public static final int ic_gridicon = 0x7f08010c;

    public static final int ic_image_black_24dp = 0x7f08010d;

    public static final int ic_launcher_background = 0x7f08010f;

    public static final int ic_launcher_foreground = 0x7f080110;

    public static final int ic_preview = 0x7f080118;

    public static final int image = 0x7f080119;
  }

  public static final class font {
    private font() {}

    public static final int poppins = 0x7f090000;

    public static final int poppins_bold = 0x7f090001;

    public static final int poppins_medium = 0x7f090002;

    public static final int poppins_semibold = 0x7f090003;

    public static final int poppins_thin = 0x7f090004;
  }

  public static final class id {
    private id() {}

    public static final int action_about = 0x7f0a0033;

    public static final int action_fullscreen = 0x7f0a003e;

    public static final int action_import_gallery = 0x7f0a0040;

    public static final int action_settings = 0x7f0a0046;

    public static final int action_win_dev = 0x7f0a0049;

    public static final int animation_view = 0x7f0a0085;

    public static final int bottom_toolbar = 0x7f0a00af;

    public static final int confetti_animation_view = 0x7f0a00d4;

    public static final int container = 0x7f0a00d7;

    public static final int dialog_new_game_button = 0x7f0a00f2;

    public static final int gridImageview = 0x7f0a012d;

    public static final int image = 0x7f0a0140;

    public static final int moves = 0x7f0a017d;

    public static final int peekButton = 0x7f0a01c0;

    public static final int pieces_count = 0x7f0a01c3;

    public static final int puzzleBackground = 0x7f0a01cc;

    public static final int puzzleBoard = 0x7f0a01cd;

    public static final int puzzleSizeButton = 0x7f0a01ce;

    public static final int puzzleSizeText = 0x7f0a01cf;

    public static final int recylerview = 0x7f0a01d4;

    public static final int resumeGameDialog = 0x7f0a01d8;

    public static final int savedGameImageView = 0x7f0a01e8;

    public static final int settings_container = 0x7f0a0200;

    public static final int toolbar = 0x7f0a0258;

    public static final int toolbar_container = 0x7f0a0259;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0d001c;

    public static final int activity_puzzle = 0x7f0d001d;

    public static final int activity_settings = 0x7f0d001e;

    public static final int activity_splash = 0x7f0d001f;

    public static final int dialog_win = 0x7f0d0040;

    public static final int grid_element = 0x7f0d0042;
  }

  public static final class menu {
    private menu() {}

    public static final int menu_main = 0x7f0e0002;

    public static final int menu_puzzle = 0x7f0e0003;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;
  }

  public static final class raw {
    private raw() {}

    public static final int confetti = 0x7f110003;

    public static final int winner = 0x7f110006;
  }

  public static final class string {
    private string() {}

    public static final int about = 0x7f12001c;

    public static final int app_name = 0x7f120054;

    public static final int import_from_gallery = 0x7f120086;

    public static final int new_puzzle = 0x7f1200d9;

    public static final int preview = 0x7f1200e1;

    public static final int resume_this_puzzle = 0x7f1200e2;

    public static final int settings = 0x7f1200e4;
  }

  public static final class style {
    private style() {}

    public static final int AlertDialogTheme = 0x7f130002;

    public static final int SplashTheme = 0x7f1301ab;

    public static final int Theme_SlidingPuzzle = 0x7f130282;

    public static final int Toolbar_Title = 0x7f1302e5;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f150000;

    public static final int data_extraction_rules = 0x7f150001;

    public static final int root_preferences = 0x7f150003;
  }
}
