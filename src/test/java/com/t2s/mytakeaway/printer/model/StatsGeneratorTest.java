/*
 * Checks that StatsViewModelGenerator builds fixed-order stats rows from settings and a JSON stats
 * array, and that StatsGenerator prints them between separators under a heading. The rows depend
 * on the country and client type in the settings. The payment rows, and the Total computed from
 * them, come from the second entry of the data array, while Delivery comes from the first. The
 * heading takes the takeaway name from the additional parameters, or from the settings when the
 * parameters have none.
 */
package com.t2s.mytakeaway.printer.model;

import static com.t2s.mytakeaway.printer.model.ReceiptGeneratorTest.json;
import static com.t2s.mytakeaway.printer.model.ReceiptGeneratorTest.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The stats: StatsViewModelGenerator's rows and total, printed by StatsGenerator.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsGeneratorTest {

    /**
     * The first entry holds cash 9/99.00 and delivery; the second holds the payment, source,
     * provider and rejected figures. The expected Cash row, 2 and 5.25, shows that cash is read
     * from the second entry.
     */
    static final String STATS = "{'data':[{'cash':{'orders':'9','total':'99.00','percent':'90'},"
            + "'delivery':{'orders':'1','total':'5.00','percent':'10'}},"
            + "{'card':{'orders':'3','total':'10.50','percent':'50'},'card_at_shop':{'orders':'1','total':'4.00','percent':'20'},"
            + "'cash':{'orders':'2','total':'5.25','percent':'30'},'restaurant':{'orders':'1','total':'8.00','percent':'5'},"
            + "'foodhub':{'orders':'2','total':'7.00','percent':'25'},'Online - Website':{'orders':'4','total':'9.00','percent':'40'},"
            + "'providers':[{'name':'Just Eat','orders':'1','total':'3.00','percent':'4%'}],"
            + "'rejected':{'orders':'1','total':'2.00','percent':'3'}}]}";

    /**
     * A null data string is passed on as null rather than parsed, so the generator's no-data path
     * can be tested with a country alone.
     */
    private static StatsViewModelGenerator stats(String settings, String data) {
        return new StatsViewModelGenerator(json(settings, SettingsData.class), data == null ? null : json(data, NewStatsDataArray.class));
    }

    private static List<String> names(StatsViewModelGenerator stats) {
        List<String> names = new ArrayList<>();
        // Null rows stay null in the list, so an empty slot in list_to_display keeps its position,
        // like the null at index 8 for country 2.
        for (StatsViewModel row : stats.list_to_display) names.add(row == null ? null : row.name);
        return names;
    }

    @Test
    public void rowsInFixedOrderWithTheTotalOfCardsAndCash() {
        StatsViewModelGenerator stats = stats("{'country':{'id':'1'},'client_type':'EATAPPY'}", STATS);
        List<String> rows = text(new StatsGenerator(stats, null, null).getReceiptObject());
        // The Total row adds Cash, Card and Card At Shop from the second entry: 2+3+1 = 6 orders
        // and 5.25+10.50+4.00 = 19.75. The website source prints as "Online - Web", and Total and
        // Cancelled print no percent.
        assertEquals(Arrays.asList("---", "|Orders|Total|%",
                "Cash|2|5.25|30%", "Card|3|10.50|50%", "Card At Shop|1|4.00|20%", "Total|6|19.75|", "---",
                "Online - Web|4|9.00|40%", "Online - App|0|0.00|0%", "Foodhub|2|7.00|25%", "Offline|0|0.00|0%",
                "Just Eat|1|3.00|4%", "---",
                "Delivery|1|5.00|10%", "Collection|0|0.00|0%", "In-store|0|0.00|0%", "Dine-In|1|8.00|5%", "---",
                "Cancelled|1|2.00|", "---"), rows);
        // Foodhub rows only for countries 1 and 7, Bigfoodie for its takeaways
        assertEquals(Arrays.asList("Online - Web", "Online - App", "Offline", null, "Delivery"),
                names(stats("{'country':{'id':'2'}}", null)).subList(5, 10));
        // Country 7 with client type "bigfoodie" adds a Bigfoodie row after Foodhub.
        assertEquals(Arrays.asList("Online - App", "Foodhub", "Bigfoodie", "Offline"),
                names(stats("{'country':{'id':'7'},'client_type':'bigfoodie'}", null)).subList(6, 10));
        // With no data, index 5 is Total after the separator, the header and three payment rows,
        // and every figure is zero.
        assertEquals("Total|0|0.00|", text(new StatsGenerator(stats("{'country':{'id':'2'}}", null), null, null)
                .getReceiptObject()).get(5));
        // a group missing from the second entry counts as zero in the total
        String noCash = STATS.replace(",'cash':{'orders':'2','total':'5.25','percent':'30'}", "");
        // With cash removed from the second entry, the total is Card plus Card At Shop, 3+1 = 4
        // and 10.50+4.00 = 14.50. The first entry's cash of 9 is not used.
        assertEquals("Total|4|14.50|", text(new StatsGenerator(stats("{'country':{'id':'2'}}", noCash), null, null)
                .getReceiptObject()).get(5));
    }

    @Test
    public void headingFromTheAdditionalParameters() {
        // The dates print as dd/MM/yyyy HH:mm, even with a one-digit month. A key that isn't a
        // known field, such as "Printed by", prints as its own label and value row.
        HashMap<?, ?> params = json("{'takeaway_name':'Spice','from_date':'2024-3-01 00:00:00','to_date':'2024-3-02 00:00:00',"
                + "'Printed by':'Ann'}", HashMap.class);
        ReceiptObject receipt = new StatsGenerator(stats("{'country':{'id':'2'}}", null), null, params).getReceiptObject();
        assertEquals(Arrays.asList("Spice", "From|01/03/2024 00:00", "To|02/03/2024 00:00", "Printed by|Ann", "---",
                "|Orders|Total|%", "Cash|0|0.00|0%"), text(receipt).subList(0, 7));
        // without a name in the parameters, the settings' name
        ReceiptObject named = new StatsGenerator(stats("{'country':{'id':'2'}}", null),
                json("{'takeaway_name':'Curry Hut'}", SettingsData.class), new HashMap<>()).getReceiptObject();
        // An empty parameter map makes the heading fall back to the settings' takeaway_name,
        // printed as a line of type 3.
        assertEquals(3, named.getLine(0).receipt_line_type);
        assertEquals("Curry Hut", named.getLine(0).message);
    }
}
