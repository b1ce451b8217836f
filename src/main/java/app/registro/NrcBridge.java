package app.registro;

import android.webkit.JavascriptInterface;

import java.util.List;

/**
 * Expone al JavaScript de la página los NRC de las materias.
 */
public class NrcBridge {

    public final List<String> nrcs;

    public NrcBridge(List<String> nrcs) {
        this.nrcs = nrcs;
    }

    @JavascriptInterface
    public void success() {
        return;
    }

    @JavascriptInterface
    public void failed() {
        return;
    }

    /**
     * Called from page JavaScript. Returns an empty string when the list is empty, otherwise the
     * NRC at pos.
     */
    @JavascriptInterface
    public String getNrc(int pos) {
        if(nrcs.size() > 0) return nrcs.get(pos);
        else return "";
    }
}
