/*
 * The flag and position are static, so every instance reads and writes the same values; each flag
 * method returns the flag's value after it runs.
 */
package com.VelvaTra.advanced.ImageGallery;

public class ValidationCheckForAllImage{
    static boolean value=false;
    static int position;
    public Boolean StatusChange(){
        value=true;
        return value;
    }
    public Boolean CheckStatus(){
        return value;
    }
    public Boolean SetDefault(){
        value=false;
        return value;
    }

    public static int getPosition() {
        return position;
    }

    public static void setPosition(int position) {
        ValidationCheckForAllImage.position = position;
    }
}
