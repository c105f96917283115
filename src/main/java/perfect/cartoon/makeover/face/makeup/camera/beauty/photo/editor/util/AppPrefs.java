/*
 * Stores and reads app settings in the default shared preferences under fixed string keys:
 * per-effect flags keyed by enum name, first-run markers, a usage counter, an opt-in flag and
 * premium state. Premium is two entries: a boolean flag and an expiry day stored as "yyyy-MM-dd"
 * text. setPremiumSubscription writes the day from a product id, and checkPremiumExpired compares
 * it with the current time and clears the flag once that moment has passed. Every write goes
 * through apply, which updates the in-memory values at once and saves them to disk in the
 * background.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;

public class AppPrefs {

    /**
     * The key is the enum constant's name, so renaming a constant drops its stored flag; a null
     * effect reads as false.
     */
    public static boolean isFlagSet(final Context context, final EffectType effect) {
        if (effect == null) {
            return false;
        }
        final SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(effect.name(), false);
    }

    /**
     * Flags can only be turned on here, and nothing in this class clears one; a null effect is
     * ignored.
     */
    public static void setFlag(final Context context, EffectType effect) {
        if (effect == null) {
            return;
        }

        final SharedPreferences prefs = getPrefs(context);
        prefs.edit().putBoolean(effect.name(), true).apply();
    }

    private static SharedPreferences getPrefs(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setPremium(Context context, boolean bool) {
        getPrefs(context).edit().putBoolean("IS_PREMIUM", bool).apply();
    }

    public static boolean isAppseeEnabled(Context context) {
        return getPrefs(context).getBoolean("appsee_enabled", false);
    }

    public static boolean isFirstEnterApp(Context context) {
        return getPrefs(context).getBoolean("FIRST_ENTER_APP", false);
    }

    public static boolean isFirstEditImage(Context context) {
        return getPrefs(context).getBoolean("FIRST_EDIT_IMAGE", false);
    }

    public static boolean isUserPremium(Context context) {
        boolean premium = getPrefs(context).getBoolean("IS_PREMIUM", false);
        Timber.d("isUserPremium? %s", premium);
        return premium;
    }

    public static void setMagicUseTimes(Context context, int timesUse) {
        getPrefs(context).edit().putInt("MAGIC_USE_TIMES", timesUse).apply();
    }

    public static void setFirstEnterApp(Context context, boolean bool) {
        getPrefs(context).edit().putBoolean("FIRST_ENTER_APP", bool).apply();
    }

    public static void setFirstEditImage(Context context, boolean bool) {
        getPrefs(context).edit().putBoolean("FIRST_EDIT_IMAGE", bool).apply();
    }

    /**
     * A missing or empty entry yields the current time, and so does text that fails to parse,
     * after the error is logged. A parsed day becomes midnight at the start of that day in the
     * default time zone.
     */
    public static Date getPremiumDate(Context context) {
        Date date = new Date();
        String premiumDate = getPrefs(context).getString("PREMIUM_DATE", "");

        if (premiumDate == null || premiumDate.equals("")) {
            return date;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            date = simpleDateFormat.parse(premiumDate);
        } catch (ParseException e) {
            Timber.e(e);
        }

        return date;
    }

    /**
     * Only the expiry day is written; the premium flag itself is set through setPremium. The term
     * counts from now: the half-year and month ids add 6 and 1 months, both year ids add a year,
     * and any other id adds nothing, so today is stored. A null id throws NullPointerException
     * from the switch.
     */
    public static void setPremiumSubscription(Context context, String subscription) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (subscription) {
            case "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.half.year.subscription":
                calendar.add(Calendar.MONTH, +6);
                break;
            case "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.month.subscription":
                // Calendar clamps the day of month, so one month added to the 31st lands on the
                // last day of a shorter month.
                calendar.add(Calendar.MONTH, +1);
                break;
            case "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.subscription":
            case "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.andtrial":
                calendar.add(Calendar.YEAR, +1);
                break;
        }

        Date premiumDateToSet = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateToSet = simpleDateFormat.format(premiumDateToSet);
        // Only the day survives, so the time of purchase is lost; once read back, expiry is the
        // midnight that begins the stored day.
        getPrefs(context).edit().putString("PREMIUM_DATE", dateToSet).apply();
    }

    public static int getMagicUseTimes(Context context) {
        return getPrefs(context).getInt("MAGIC_USE_TIMES", 0);
    }

    /**
     * If now is after the stored day's midnight, the flag is cleared. With no stored day,
     * getPremiumDate returns a time taken after the one here, so now is not after it and the flag
     * stays set.
     */
    public static void checkPremiumExpired(Context context) {
        boolean isPremium = isUserPremium(context);

        if (isPremium) {
            Date date = new Date();
            Date datePremium = getPremiumDate(context);

            Timber.d("dateNow %s, datePremium %s", date, datePremium);
            if (date.after(datePremium)) {
                Timber.d("dateNow is after datePremium");
                setPremium(context, false);
            }
        }
    }

    /**
     * The second key records that the user was asked, whatever the answer.
     */
    public static void setAppseeEnabled(Context context, boolean enabled) {
        getPrefs(context).edit()
                .putBoolean("appsee_enabled", enabled)
                .putBoolean("appsee_asked", true)
                .apply();
    }

}
