/*
 * Per-position checks for page-based layouts: last column, last row, last page.
 */
package com.solrotra.hjtsupervise.widget.horizontalpageview;

public interface PageDecorationLastJudge {

    /**是否是每页的最后一列**/
    boolean isLastColumn(int position);

    /**是否是每页的最后一行**/
    boolean isLastRow(int position);

    /**是否是最后一页**/
    boolean isPageLast(int position);

}
