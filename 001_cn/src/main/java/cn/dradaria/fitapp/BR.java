package cn.dradaria.fitapp;

/**
 * The binding variable ids that the data-binding compiler would generate. _all stands for every
 * property; each other id is the one that the bindings' setters notify for that variable.
 */
public class BR {
    public static final int _all = 0;
    public static final int accountInfo = 7;
    public static final int activity = 13;
    public static final int bottomLabel = 35;
    public static final int bottomValue = 36;
    public static final int count = 47;
    public static final int data = 6;
    public static final int deepValue = 37;
    public static final int deleteProgress = 9;
    public static final int done = 20;
    public static final int durationLabel = 26;
    public static final int durationValue = 28;
    public static final int editing = 21;
    public static final int exportedCount = 12;
    public static final int firstText = 44;
    public static final int hours = 17;
    public static final int importedCount = 18;
    public static final int importing = 24;
    public static final int isChecked = 23;
    public static final int isDeleting = 19;
    public static final int isEditing = 40;
    public static final int item = 1;
    public static final int itemClickListener = 4;
    public static final int lightValue = 29;
    public static final int listener = 11;
    public static final int loading = 24;
    public static final int locked = 8;
    public static final int max = 47;
    public static final int minutes = 31;
    public static final int model = 45;
    public static final int musicInfo = 33;
    public static final int pageState = 32;
    public static final int percent = 3;
    public static final int progress = 30;
    public static final int reachedValue = 15;
    public static final int scanning = 24;
    public static final int secondText = 5;
    public static final int selectAll = 25;
    public static final int selected = 10;
    public static final int showFooter = 14;
    public static final int state = 42;
    public static final int steps = 46;
    public static final int syncStatus = 42;
    public static final int syncing = 25;
    public static final int target = 43;
    public static final int targetValue = 16;
    public static final int title = 2;
    public static final int topLabel = 26;
    public static final int topValue = 27;
    public static final int total = 47;
    public static final int totalCount = 48;
    public static final int value = 12;
    public static final int viewModel = 49;
    public static final int wakingLabel = 35;
    public static final int wakingValue = 38;
}
