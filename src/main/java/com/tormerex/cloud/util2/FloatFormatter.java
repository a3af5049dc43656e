package com.tormerex.cloud.util2;

import java.text.NumberFormat;

public class FloatFormatter {

    public static String formatFloat(float f){
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(f);
    }
}
