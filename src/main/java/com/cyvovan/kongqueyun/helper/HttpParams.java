/*
 * Plain xUtils RequestParams under this app's own name, used for every request body.
 */
package com.cyvovan.kongqueyun.helper;

import com.lidroid.xutils.http.RequestParams;

public class HttpParams extends RequestParams {
}
