/*
 * Maps each ad type to a one-letter code and back, so a type can be saved or sent as text. For
 * example, REWARD becomes "r", and "r" turns back into REWARD.
 */
package app.sdk.ads.logic.model;

public class AdTypeConverter {
    public static String toCode(TpAdType type) {
        // A null type throws NullPointerException, because Java cannot switch on a null enum.
        switch (type) {
            case INT_NORMAL:return "i";
            case INT_CARD:return "c";
            case INT_CROSS:return "x";
            case REWARD:return "r";
            case SPLASH:return "s";
            case BANNER:return "b";
            default:break;
        }
        // Only NONE reaches this line, and it gets an empty code.
        return "";
    }

    public static TpAdType fromCode(String code) {
        // A null code throws NullPointerException here, since equals is called on it.
        if(code.equals("i")){
            return TpAdType.INT_NORMAL;
        }else if(code.equals("x")){
            return TpAdType.INT_CROSS;
        }else if(code.equals("c")){
            return TpAdType.INT_CARD;
        }else if(code.equals("r")){
            return TpAdType.REWARD;
        }else if(code.equals("s")){
            return TpAdType.SPLASH;
        }else if(code.equals("b")){
            return TpAdType.BANNER;
        }
        // Any unknown code falls back to NONE, for example "z".
        return TpAdType.NONE;
    }
}
