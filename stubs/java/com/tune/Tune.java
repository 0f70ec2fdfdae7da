// Stand-in for the Tune marketing SDK (com.tune): not served here. Attribution is not reported.
package com.tune;

import android.content.Context;

public class Tune {

    public static void init(Context context, String advertiserId, String conversionKey) {
    }
}
