package web;

/**
 * A screen showing a WebView, registered with the activity so that Back walks its page history.
 */
public interface WebViewHost
{
}
