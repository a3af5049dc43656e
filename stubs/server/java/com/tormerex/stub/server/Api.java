// A stand-in for the app's business server: one part's interfaces.
package com.tormerex.stub.server;

/**
 * One part of the business server (StartApi, ApprovalApi, ...). Each part adds its interfaces,
 * named "Controller/Action" as the app posts them, to the table; {@link Apis#ALL} lists the parts.
 */
public interface Api {

    void register(Routes routes);

    /** Computes the "result" of one interface call from its parameters and the state. */
    interface Handler {
        Object handle(Call call);
    }

    interface Routes {
        /** An interface that answers without a login (the token is not checked). */
        void open(String name, Handler handler);

        /** An interface that needs a valid token; without one it answers statu 9. */
        void user(String name, Handler handler);

        /** A web page the app's WebView opens (GET name?query): the handler's result is its HTML, its user the query's UserId. */
        void page(String name, Handler handler);
    }
}
