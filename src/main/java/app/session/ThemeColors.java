/*
 * Holds a singleton table from theme-colour keys to style resource ids, filled once in the
 * constructor. The map is a LinkedHashMap, so iterating over it returns the keys in the order they
 * are put here. AppState.themeColor defaults to "udeapp", which is one of these keys. Looking up
 * any other string returns null from get.
 */
package app.session;

import com.jalvivia.udege.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ThemeColors {

    /**
     * Created eagerly when the class loads, so the map is already filled before any caller can
     * read instance.
     */
    public final static ThemeColors instance = new ThemeColors();

    /**
     * Declared as HashMap but built as LinkedHashMap, so insertion order is kept. A later put with
     * an existing key would replace its value without moving its position.
     */
    public final HashMap<String, Integer> themes = new LinkedHashMap<>();

    public ThemeColors() {
        this.themes.put("red", R.style.Color_Rojo_Compat);
        this.themes.put("cherry", R.style.Color_Cereza_Compat);
        this.themes.put("udeapp", R.style.Color_Azul_Compat);
        this.themes.put("black", R.style.Color_Negro_Compat);
        this.themes.put("pink", R.style.Color_Rosa_Compat);
        this.themes.put("lila", R.style.Color_Lila_Compat);
        this.themes.put("morado", R.style.Color_Morado_Compat);
        this.themes.put("orange", R.style.Color_Naranja_Compat);
        this.themes.put("amber", R.style.Color_Amber_Compat);
        this.themes.put("limon", R.style.Color_Limon_Compat);
        this.themes.put("green", R.style.Color_Verde_Compat);

        // This second group holds the 25 keys that start with "material". They are put after the
        // first eleven, so they come later in iteration, for 36 entries in all.
        this.themes.put("materialred", R.style.Color_MaterialRed_Compat);
        this.themes.put("materialpink", R.style.Color_MaterialPink_Compat);
        this.themes.put("materialpink3", R.style.Color_MaterialPink3_Compat);
        this.themes.put("materialpink8", R.style.Color_MaterialPink8_Compat);
        this.themes.put("materialpurple", R.style.Color_MaterialPurple_Compat);
        this.themes.put("materialpurple3", R.style.Color_MaterialPurple3_Compat);
        this.themes.put("materialpurple8", R.style.Color_MaterialPurple8_Compat);
        this.themes.put("materialdeeppurple", R.style.Color_MaterialDeepPurple_Compat);
        this.themes.put("materialdeeppurple3", R.style.Color_MaterialDeepPurple3_Compat);
        this.themes.put("materialdeeppurple8", R.style.Color_MaterialDeepPurple8_Compat);
        this.themes.put("materialindigo", R.style.Color_MaterialIndigo_Compat);
        this.themes.put("materialindigo3", R.style.Color_MaterialIndigo3_Compat);
        this.themes.put("materialblue8", R.style.Color_MaterialBlue8_Compat);
        this.themes.put("materiallightblue6", R.style.Color_MaterialLightBlue6_Compat);
        this.themes.put("materiallightblue8", R.style.Color_MaterialLightBlue8_Compat);
        this.themes.put("materialcyan", R.style.Color_MaterialCyan_Compat);
        this.themes.put("materialcyan8", R.style.Color_MaterialCyan8_Compat);
        this.themes.put("materialteal", R.style.Color_MaterialTeal_Compat);
        this.themes.put("materialgreen", R.style.Color_MaterialGreen_Compat);
        this.themes.put("materiallightgreen", R.style.Color_MaterialLightGreen_Compat);
        this.themes.put("materialamber", R.style.Color_MaterialAmber_Compat);
        this.themes.put("materialorange", R.style.Color_MaterialOrange_Compat);
        this.themes.put("materialdeeporange", R.style.Color_MaterialDeepOrange_Compat);
        this.themes.put("materialbrown", R.style.Color_MaterialBrown_Compat);
        this.themes.put("materialbluegrey", R.style.Color_MaterialBluegrey_Compat);
    }
}
