/*
 * Holds fixed configuration shared by the screens: ordered key lists for profile, edit, search,
 * category and message requests, per-sex resource arrays for the four profile parameters, the row
 * columns that hold those parameters, accepted image and video MIME types, and the server address.
 * getBaseUrl composes getScheme and getHost, so changing either one changes every URL built from
 * the base. All members are static, so they are read directly as ApiConfig fields without an
 * instance.
 */
package site.obteno.ui;

public class ApiConfig
{
    static final String[] profileKeys =
            {
                    "selfIntroduction",
                    "height",
                    "param1",
                    "param2",
                    "param3",
                    "param4",
                    "avatar",
                    "attachment",
            };

    static final String[] profileEditKeys =
            {
                    "nickName",
                    "area",
                    "age",
                    "height",
                    "param1",
                    "param2",
                    "param3",
                    "param4",
                    "image",
                    "movie",
            };

    static final String[] searchKeys =
            {
                    "sex",
                    "age",
                    "area",
                    "height",
                    "param1",
                    "param2",
                    "param3",
                    "param4",
                    "attachment",
            };

    static final String[] categoryKeys =
            {
                    "categoryId",
                    "area",
                    "attachment",
            };

    static final String[] messageKeys =
            {
                    "notice",
                    "area",
                    "sex",
                    "age",
                    "height",
                    "param1",
                    "param2",
                    "param3",
                    "param4",
                    "attachment",
                    "word",
                    "messageFlag",
                    "message",
            };

    /**
     * Entry i holds the choice list for param(i+1); femaleParamResIds pairs with it by position,
     * so both arrays must keep four entries in the same order.
     */
    static final int[] maleParamResIds =
            {
                    R.array.profileParamsMale1,
                    R.array.profileParamsMale2,
                    R.array.profileParamsMale3,
                    R.array.profileParamsMale4,
            };

    static final int[] femaleParamResIds =
            {
                    R.array.profileParamsFemale1,
                    R.array.profileParamsFemale2,
                    R.array.profileParamsFemale3,
                    R.array.profileParamsFemale4,
            };
    /**
     * Column positions in a tab-split profile row; MyPageFragment reads entries 0 to 3 as the
     * columns of param1 to param4, so the param1 choice index is read from row.get(11).
     */
    static final int[] maleParamIndexes =
            {
                    11,
                    12,
                    13,
                    14,
            };

    static final int[] femaleParamIndexes =
            {
                    7,
                    8,
                    9,
                    10,
            };

    /**
     * Three image and five video MIME types, each a full type/subtype string with no wildcard.
     */
    static final String[] imageMimeTypes =
            {
                    "image/jpeg",
                    "image/png",
                    "image/gif"
            };

    static final String[] videoMimeTypes =
            {
                    "video/mp4",
                    "video/3gpp",
                    "video/x-ms-wmv",
                    "video/x-msvideo",
                    "video/quicktime",
            };



    /**
     * @return 結果
     */
    static boolean isDebugBuild()
    {
        // Returns the constant false, so any branch that tests it takes its non-debug path.
        return false;
    }

    /**
     * @return スキーム
     */
    static String getScheme()
    {
        return "https";
    }

    /**
     * @return ベースURL
     */
    static String getBaseUrl()
    {
        return getScheme() + "://" + getHost("") + "/";
    }

    /**
     * @param buildFlavor "WEB" の場合は "app." なしのホスト名
     * @return ホスト名
     */
    static String getHost(final String buildFlavor)
    {
        // A String switch compares with equals, so only the exact, case-sensitive "WEB" selects
        // the bare host; a null flavor throws NullPointerException from the switch.
        switch (buildFlavor)
        {
            case "WEB":
                return "service.example";
        }
        // Every other flavor, including the empty string that getBaseUrl passes, gets the app.
        // prefix.
        return "app." + "service.example";
    }
}
