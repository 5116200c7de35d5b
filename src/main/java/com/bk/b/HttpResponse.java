/*
 * Holds the status code and body of one HTTP exchange; MessageFetchTask reads both from
 * ApiClient.execute and parses the body only when the status is 200.
 */
package com.bk.b;

public class HttpResponse
{

    private int statusCode;
    private String body;
    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public String getBody()
    {
        return body;
    }

}
