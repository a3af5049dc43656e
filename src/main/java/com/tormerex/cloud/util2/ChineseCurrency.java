package com.tormerex.cloud.util2;

import java.math.BigDecimal;

public class ChineseCurrency {
    private final static String[] digits = {
            "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"
    };
    private final static String[] units = {
            "分", "角", "元", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "兆", "拾", "佰", "仟"
    };

    public static String toChinese(BigDecimal structNum) {

        StringBuffer sb = new StringBuffer();
        int signum = structNum.signum();

        if (signum == 0) {
            return "零元整";
        }

        long number = structNum.movePointRight(2).setScale(
                0, BigDecimal.ROUND_DOWN).abs().longValue();
        long scale = number % 100;
        int index;
        boolean afterZero;
        int zeroSize = 0;

        if (scale <= 0) {
            number = number / 100;
            index = 2;
            afterZero = true;
        } else {
            index = 0;
            afterZero = false;
        }
        if (scale > 0 && (scale % 10) <= 0) {
            number = number / 10;
            index = 1;
            afterZero = true;
        }

        // 一位一位对数字进行处理(从最低位到高位处理)
        for (; number > 0; index++) {
            int numUnit = (int) (number % 10);
            if (numUnit > 0) {//非零正常处理
                // 千万位有数字且其下三位全为零时，补上“万”
                if ((index == 9) && (zeroSize >= 3)) {

                    sb.insert(0, units[6]);
                }

                // 千亿位有数字且其下三位全为零时，补上“亿”
                if ((index == 13) && (zeroSize >= 3)) {
                    sb.insert(0, units[10]);
                }

                sb.insert(0, units[index]);
                sb.insert(0, digits[numUnit]);
                afterZero = false;
                zeroSize = 0;
            } else { //零处理
                ++zeroSize;
                // 连续的零只写一个“零”
                if (!(afterZero)) {
                    sb.insert(0, digits[numUnit]);
                }

                // 处理“元”，“万”，“亿”，“兆”这几个单位
                if (index == 2) {
                    if (number > 0) {
                        sb.insert(0, units[index]);
                    }
                } else if (((index - 2) % 4) == 0) {
                    if ((number % 1000) > 0) {
                        sb.insert(0, units[index]);
                    }
                }

                afterZero = true;
            }

            number = number / 10;
        }

        if (signum == -1) {
            sb.insert(0, "负");
        }

        // 处理无角分的情况
        if (scale <= 0) {
            sb.append("整");
        }
        return sb.toString();
    }
}
