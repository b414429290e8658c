/*
 * Maps a two-letter country code to its position in a fixed alphabetical table, shifted up by one
 * so that zero can stand for any code the table lacks. The lookup is a plain linear scan over a
 * static array, with no map or cache, and it never throws: null, unknown and malformed codes all
 * end at the unknown flag. The returned number picks a flag image, so it depends entirely on the
 * order of the array.
 */
package com.obvora.framework;

/**
 * Index of a country in the flag sheet: 0 is the unknown flag, 1..236 follow ISO 3166-1 alpha-2
 * order without AQ BV CC CX GS HM IO NF PN SJ TF UM BQ.
 */
public class CountryCodes {

    /**
     * The order is the numbering: a code's array index plus one is its flag number, so inserting
     * or removing an entry renumbers every flag after it.
     */
    private static final String[] strCodes = {
            "AD", "AE", "AF", "AG", "AI", "AL", "AM", "AO", "AR", "AS", "AT", "AU", "AW", "AX", "AZ",
            "BA", "BB", "BD", "BE", "BF", "BG", "BH", "BI", "BJ", "BL", "BM", "BN", "BO", "BR", "BS",
            "BT", "BW", "BY", "BZ",
            "CA", "CD", "CF", "CG", "CH", "CI", "CK", "CL", "CM", "CN", "CO", "CR", "CU", "CV", "CW",
            "CY", "CZ",
            "DE", "DJ", "DK", "DM", "DO", "DZ",
            "EC", "EE", "EG", "EH", "ER", "ES", "ET",
            "FI", "FJ", "FK", "FM", "FO", "FR",
            "GA", "GB", "GD", "GE", "GF", "GG", "GH", "GI", "GL", "GM", "GN", "GP", "GQ", "GR", "GT",
            "GU", "GW", "GY",
            "HK", "HN", "HR", "HT", "HU",
            "ID", "IE", "IL", "IM", "IN", "IQ", "IR", "IS", "IT",
            "JE", "JM", "JO", "JP",
            "KE", "KG", "KH", "KI", "KM", "KN", "KP", "KR", "KW", "KY", "KZ",
            "LA", "LB", "LC", "LI", "LK", "LR", "LS", "LT", "LU", "LV", "LY",
            "MA", "MC", "MD", "ME", "MF", "MG", "MH", "MK", "ML", "MM", "MN", "MO", "MP", "MQ", "MR",
            "MS", "MT", "MU", "MV", "MW", "MX", "MY", "MZ",
            "NA", "NC", "NE", "NG", "NI", "NL", "NO", "NP", "NR", "NU", "NZ",
            "OM",
            "PA", "PE", "PF", "PG", "PH", "PK", "PL", "PM", "PR", "PS", "PT", "PW", "PY",
            "QA",
            "RE", "RO", "RS", "RU", "RW",
            "SA", "SB", "SC", "SD", "SE", "SG", "SH", "SI", "SK", "SL", "SM", "SN", "SO", "SR", "SS",
            "ST", "SV", "SX", "SY", "SZ",
            "TC", "TD", "TG", "TH", "TJ", "TK", "TL", "TM", "TN", "TO", "TR", "TT", "TV", "TW", "TZ",
            "UA", "UG", "US", "UY", "UZ",
            "VA", "VC", "VE", "VG", "VI", "VN", "VU",
            "WF", "WS",
            "YE", "YT",
            "ZA", "ZM", "ZW"
    };

    /**
     * Compares without regard to case: "AD" and "ad" both give 1, "AE" gives 2, and a code absent
     * from the table, such as "XX" or a three-letter code, falls through to 0.
     */
    public static int getCountryIndex(String code) {
        // Null is answered at once with the unknown flag, without scanning the table.
        if (code == null)
            return 0;
        for (int i = 0; i < strCodes.length; i++) {
            if (strCodes[i].equalsIgnoreCase(code))
                return i + 1;
        }
        return 0;
    }
}
