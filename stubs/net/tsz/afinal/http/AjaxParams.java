// Stand-in for afinal's request parameters. The app never adds any, so a request built from
// them carries no parameters.
package net.tsz.afinal.http;

public class AjaxParams {
    @Override
    public String toString() {
        // Always empty, whereas afinal's AjaxParams joins its entries as key=value pairs.
        return "";
    }
}
