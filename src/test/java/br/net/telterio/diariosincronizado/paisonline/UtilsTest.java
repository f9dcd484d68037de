/*
 * Checks three things about Utils: the date helpers against a fixed zone, their null results on
 * bad input, and the MD5 hex format. The default zone is JVM-wide, so the test saves it at
 * construction and puts it back after each test.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.net.telterio.diariosincronizado.paisonline.app.Utils;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final Utils utils = new Utils();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesParseFormatAndShiftByTheZone() {
        // São Paulo sits at UTC-3 on these dates, so each expected value is three hours from UTC:
        // getDate reads noon as 12:00Z, formataData shows it as 09:00 local, and getDateGMT moves
        // it to 15:00Z.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        assertEquals("31/12/2099 00:00", utils.formataData(utils.getDateOnly("2099-12-31")));
        long noon = utils.getDate("2020-05-10 12:00:00").getTime();
        assertEquals("10/05/2020 09:00", utils.formataData(new java.util.Date(noon)));
        assertEquals("10/05/2020 12:00", utils.getDateString(utils.getDateGMT(noon)));
        assertEquals("10/05/2020 15:00", utils.getDateString(utils.getDateSend(noon)));
        assertEquals(Instant.parse("2020-05-10T12:00:30Z").toEpochMilli(), utils.getDate("2020-05-10 12:00:30").getTime());
        assertEquals(Instant.parse("2020-05-10T15:00:00Z").toEpochMilli(), utils.getDateGMT(noon));
    }

    @Test
    public void missingOrUnparseableDatesGiveNull() {
        assertNull(utils.getDateOnly(null));
        assertNull(utils.getDateOnly(""));
        assertNull(utils.getDateOnly("31/12/2099"));
        assertNull(utils.getDate(null));
        assertNull(utils.getDate(""));
        assertNull(utils.getDate("2020-05-10"));
    }

    @Test
    public void md5IsHexWithoutLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", utils.getMd5(""));
        // A hash whose hex starts with a zero comes back 31 digits long, not padded to 32.
        assertEquals("2e74f10e0327ad868d138f2b4fdd6f0", utils.getMd5("27"));
    }
}
