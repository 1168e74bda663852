/*
 * Registers the app's database helper and API services with Guice. Each @Provides method is also
 * @Singleton, so the injector builds one instance per type on first request and reuses it. Only
 * the database helper has a dependency, a Context that the injector must be able to supply.
 */
package com.pelverix.roboguice;

import android.content.Context;

import api.AdvertLocationFetcher;
import api.BookCommentService;
import api.BookPacketService;
import api.BookService;
import api.UserApi;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.pelverix.db.DbHelper;

import java.io.Serializable;

public class GuiceModule extends AbstractModule implements Serializable {

    private static final long serialVersionUID = 1L;


    @Override
    protected void configure() {

    }

    /**
     * Every injection point gets the same DbHelper, built from the injected Context.
     */
    @Provides
    @Singleton
    DbHelper dbHelper(Context context) {
        return new DbHelper(context);
    }





    @Provides
    @Singleton
    UserApi userService() {
        return new UserApi();
    }

    @Provides
    @Singleton
    BookService bookService() {
        return new BookService();
    }

    @Provides
    @Singleton
    AdvertLocationFetcher advertService() {
        return new AdvertLocationFetcher();
    }

    @Provides
    @Singleton
    BookCommentService bookCommentService() {
        return new BookCommentService();
    }

    @Provides
    @Singleton
    BookPacketService bookPacketService() {
        return new BookPacketService();
    }
}
