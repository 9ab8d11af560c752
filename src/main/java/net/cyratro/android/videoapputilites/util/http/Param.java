package net.cyratro.android.videoapputilites.util.http;

/**
 * One form parameter of a POST request.
 */
public class Param {
    public String name;
    public String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
