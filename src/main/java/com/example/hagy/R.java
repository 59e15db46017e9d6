package com.example.hagy;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int purple_200 = 2131034315;

    public static int purple_500 = 2131034316;

    public static int purple_700 = 2131034317;

    public static int teal_200 = 2131034331;

    public static int teal_700 = 2131034332;

    public static int white = 2131034339;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_logo = 2131165270;

    public static int ic_launcher_background = 2131165315;

    public static int ic_launcher_foreground = 2131165316;

    public static int ic_launcher_foreground_padded = 2131165317;

    public static int ic_modern_logo = 2131165318;

    public static int oqps = 2131165356;

    public static int placeholder = 2131165357;

    public static int zz_logo = 2131165362;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;
  }

  public static final class raw {
    private raw() {}

    public static int auth_anim = 2131623936;
  }

  public static final class string {
    private string() {}

    public static int about = 2131689499;

    public static int add = 2131689500;

    public static int add_debt = 2131689501;

    public static int add_friend = 2131689502;

    public static int add_group = 2131689503;

    public static int add_invoice = 2131689504;

    public static int add_item = 2131689505;

    public static int add_member = 2131689506;

    public static int add_payment = 2131689507;

    public static int amount = 2131689508;

    public static int app_name = 2131689510;

    public static int attach_image = 2131689512;

    public static int cancel = 2131689522;

    public static int confirmed = 2131689548;

    public static int convert_to_debt = 2131689549;

    public static int converted = 2131689550;

    public static int converted_to_debt = 2131689551;

    public static int currency = 2131689552;

    public static int customer_name = 2131689553;

    public static int dashboard = 2131689554;

    public static int debt_details = 2131689555;

    public static int debt_type = 2131689556;

    public static int debts = 2131689557;

    public static int delete = 2131689560;

    public static int developer = 2131689561;

    public static int developer_name = 2131689562;

    public static int developer_phone = 2131689563;

    public static int edit_debt = 2131689565;

    public static int enter_amount = 2131689566;

    public static int enter_name = 2131689567;

    public static int enter_otp = 2131689568;

    public static int enter_phone = 2131689569;

    public static int eur = 2131689571;

    public static int exchange_rates = 2131689572;

    public static int friends = 2131689576;

    public static int generate_invoice = 2131689577;

    public static int group_name = 2131689578;

    public static int groups = 2131689579;

    public static int i_owe = 2131689581;

    public static int i_owe_person = 2131689582;

    public static int import_contacts = 2131689583;

    public static int inventory = 2131689586;

    public static int invoice = 2131689587;

    public static int invoice_detail = 2131689588;

    public static int invoice_number = 2131689589;

    public static int invoices = 2131689590;

    public static int item_description = 2131689591;

    public static int items = 2131689593;

    public static int login = 2131689594;

    public static int lyd = 2131689595;

    public static int manual_rate = 2131689653;

    public static int market_rate = 2131689654;

    public static int members = 2131689675;

    public static int name = 2131689711;

    public static int no_debts = 2131689713;

    public static int no_invoices = 2131689714;

    public static int no_payments = 2131689715;

    public static int note = 2131689717;

    public static int notifications = 2131689718;

    public static int otp_code = 2131689719;

    public static int owed_to_me = 2131689720;

    public static int paid = 2131689721;

    public static int payment_history = 2131689727;

    public static int payment_receipt = 2131689728;

    public static int pending = 2131689729;

    public static int person_name = 2131689730;

    public static int person_owing_me = 2131689782;

    public static int phone_number = 2131689731;

    public static int premium_subtitle = 2131689732;

    public static int premium_welcome = 2131689733;

    public static int price = 2131689734;

    public static int proof = 2131689735;

    public static int quantity = 2131689736;

    public static int quick_add = 2131689737;

    public static int quick_add_title = 2131689738;

    public static int receipt_paid = 2131689740;

    public static int receipt_received = 2131689741;

    public static int receipt_type = 2131689742;

    public static int recent_debts = 2131689743;

    public static int recent_transactions = 2131689744;

    public static int record_audio = 2131689745;

    public static int remaining = 2131689746;

    public static int remaining_amount = 2131689747;

    public static int reports = 2131689748;

    public static int save = 2131689749;

    public static int saved_invoices = 2131689750;

    public static int share_on_whatsapp = 2131689753;

    public static int share_pdf = 2131689754;

    public static int share_whatsapp = 2131689755;

    public static int split_equally = 2131689756;

    public static int start_now = 2131689757;

    public static int statement = 2131689761;

    public static int status = 2131689762;

    public static int take_photo = 2131689766;

    public static int title = 2131689768;

    public static int total = 2131689771;

    public static int total_owed = 2131689772;

    public static int total_owing = 2131689773;

    public static int total_paid = 2131689774;

    public static int usd = 2131689775;

    public static int user_company_name = 2131689776;

    public static int user_phone_number = 2131689777;

    public static int verify = 2131689778;

    public static int view_details = 2131689779;

    public static int voice_record = 2131689780;

    public static int whatsapp_reminder_template = 2131689781;
  }

  public static final class style {
    private style() {}

    public static int Theme_Hagy = 2131755430;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int file_paths = 2131886082;
  }
}
