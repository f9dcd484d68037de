/*
 * Converts and formats dates for the app, and hashes strings. Times are rebuilt through Calendar
 * in the device's default time zone. Some methods truncate to the minute and shift by that zone's
 * raw offset in one direction or the other. The parsers turn server-style text into a Date and
 * return null on empty or bad input.
 */
package br.net.telterio.diariosincronizado.paisonline.app;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
    private static final String TAG = Utils.class.getCanonicalName();
    private static final String pt_BR = "dd/MM/yyyy HH:mm";
    private static final String CRM_pt_BR = "yyyy-MM-dd HH:mm:ss";
    private static final String CRM_pt_BR_DT = "yyyy-MM-dd";
    private long gmt;
    private long gmtSend;

    public Utils() {
        this.gmt = -3;
        this.gmtSend = 3;
    }

    public Date getDateNow() {
        Date date = new Date(System.currentTimeMillis());
        return date;
    }

    public String getDateNowStr() {
        SimpleDateFormat sdf = new SimpleDateFormat(pt_BR);
        String dataString = sdf.format(this.getDateNow());
        return dataString;
    }

    public String formataData(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(pt_BR);
        String dataString = sdf.format(date);
        return dataString;
    }

    /**
     * Rebuilds the instant from its local fields down to the minute, so seconds and milliseconds
     * are dropped: 10:15:42.500 becomes 10:15:00.000 in the default zone. The zone values are only
     * logged and do not change the result.
     */
    public long calcZone(long date) {
        TimeZone tz = TimeZone.getDefault();
        String displayName = tz.getDisplayName();
        int mHours = tz.getRawOffset() / (1000 * 60 * 60); // Converting milliseconds to hours
        Log.d(TAG, "Time Zone tablet\n" + displayName + " : " + String.valueOf(mHours));
        Date dateV = new Date(date);
        Log.d(TAG, "Time Zone tablet antes: \n" + dateV.toString());
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(dateV.getYear() + 1900, dateV.getMonth(), dateV.getDate(), dateV.getHours(), dateV.getMinutes());
        Log.d(TAG, "Time Zone tablet depois2: \n" + calendar.getTimeZone());
        Log.d(TAG, "Time Zone tablet depois3: \n" + calendar.getTimeZone().getDSTSavings());
        Log.d(TAG, "Time Zone tablet depois4: \n" + calendar.getTimeZone().getRawOffset());
        Log.d(TAG, "Time Zone tablet depois5: \n" + calendar.getTimeZone().getOffset(date));

        return calendar.getTimeInMillis();
    }
 //   Chega em milessegundos e retorno a data formatada como String sem alterar a Data
    public String getDateString(long date) {
        Date dateV = new Date(date + (this.gmt * -1));
        SimpleDateFormat fomatResult = new SimpleDateFormat(pt_BR);
        return fomatResult.format(dateV.getTime());
    }


    /**
     * Truncates to the minute like calcZone, then subtracts the raw offset. In a UTC-3 zone that
     * offset is -3 h, so an input shown locally as 10:15 comes back shown locally as 13:15, its
     * UTC wall time.
     */
    public long getDateGMT(long date) {
        Date dateV = new Date(date);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(dateV.getYear() + 1900, dateV.getMonth(), dateV.getDate(), dateV.getHours(), dateV.getMinutes());
        calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getRawOffset() * -1);
        return calendar.getTime().getTime();
    }

    public long getDateSend(long date) {
        Date dateV = new Date(date);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(dateV.getYear() + 1900, dateV.getMonth(), dateV.getDate(), dateV.getHours(), dateV.getMinutes());
        // Subtracts the raw offset twice, so in UTC-3 the shift is +6 h. getRawOffset ignores
        // daylight saving, so the shift is the same all year.
        calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getRawOffset() * -2);
        return calendar.getTime().getTime();
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default zone, then adds the raw offset, the reverse of
     * getDateGMT: in UTC-3 a parsed 13:15 becomes 10:15. Null, empty or unparsable text yields
     * null.
     */
    public Date getDate(String value) {
        DateFormat formatter = new SimpleDateFormat(CRM_pt_BR);
        Calendar calendar = Calendar.getInstance();
        Date dt = null;
        try {
            if (value != null && !value.equals("")) {
                dt = formatter.parse(value);
                calendar.clear();
                calendar.set(dt.getYear() + 1900, dt.getMonth(), dt.getDate(), dt.getHours(), dt.getMinutes(), dt.getSeconds());
                calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getRawOffset());
                dt.setTime(calendar.getTime().getTime());
            }
        } catch (ParseException ene) {
            Log.d(TAG, "Erro" + ene.toString());
        } catch (NullPointerException npe) {
            Log.d(TAG, "Erro" + npe.toString());
        }
        return dt;
    }

    /**
     * Parses only the date part, which gives midnight in the default zone. Null, empty or
     * unparsable text yields null.
     */
    public Date getDateOnly(String value) {
        DateFormat formatter = new SimpleDateFormat(CRM_pt_BR_DT);
        Date dt = null;
        try {
            if (value != null && !value.equals(""))
                dt = formatter.parse(value);

        } catch (ParseException ene) {
            System.out.println(ene.getMessage());
        }
        return dt;
    }

    /**
     * Returns the MD5 digest as lowercase hex. BigInteger drops leading zeros, so the text can be
     * shorter than 32 characters. The bytes come from the platform default charset, and an empty
     * string is returned if MD5 is unavailable.
     */
    public String getMd5(String input) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            md5 = number.toString(16);
        } catch (NoSuchAlgorithmException e) {
        }
        return md5;
    }


}
