/*
 * Maps the integer codes 0 through 9 to hex color strings, with a lookup that picks a random color
 * when a code matches none of them.
 */
package com.dallalix.teldatro.color;

import java.util.Random;

public enum BackgroundColor {
    
    
    BACKGROUND_0 (0, "#48dc6c"),
    
    BACKGROUND_1 (1, "#6b72e7"),
    
    BACKGROUND_2 (2, "#0192ff"),
    
    BACKGROUND_3 (3, "#2dbae7"),
    
    BACKGROUND_4 (4, "#61d2fe"),

    BACKGROUND_5 (5, "#fe4a65"),
    
    BACKGROUND_6 (6, "#ff5534"),
    
    BACKGROUND_7 (7, "#ffa500"),
    
    BACKGROUND_8 (8, "#fed201"),
    
    BACKGROUND_9 (9, "#bb59ff"),

    ;
  
    
    /**
     * Enum constants are single shared instances, so changing code or color through the public
     * field or a setter changes it for every user in the process.
     */
    public int code;
    
    public String color;
   

    private BackgroundColor(int code, String color){
      
        this.code = code;
        this.color = color;
    }
    

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
    
    // Falls back to a random entry when no color has the given code
    public static String colorForCode(int code){
        
       // Linear scan over the ten entries: code 3 returns "#2dbae7", while code 42 matches nothing
       // and falls through.
       for(BackgroundColor item : BackgroundColor.values()){
           
           if(item.getCode() == code){
               return item.getColor();
           }
       }
       
       // nextInt(10) yields 0 to 9, the codes declared above, so the recursive call finds its
       // match on the first scan.
       return colorForCode(new Random().nextInt(10));
    }
    
   

    
}
