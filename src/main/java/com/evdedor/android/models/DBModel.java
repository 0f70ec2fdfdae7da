/*
 * Base for app models backed by Parse: keeps the Parse class name, object id and timestamps, which
 * the second constructor copies from a fetched ParseObject.
 */
package com.evdedor.android.models;

import com.parse.ParseObject;

import java.util.Date;
import java.util.HashMap;

public class DBModel {

    public String className;
    public String id = "";
    public Date createdAt;
    public Date updatedAt;

    public DBModel(String className) {
        this.className = className;
    }

    public DBModel(String className, ParseObject object) {
        this.className 	 = className;
        this.id 		 = object.getObjectId();
        this.createdAt   = object.getCreatedAt();
        this.updatedAt 	 = object.getUpdatedAt();
    }

    public ParseObject getParseObject() {
        // Builds a reference by class and id without field data; after the first constructor the
        // id is still empty.
        return ParseObject.createWithoutData(this.className, this.id);
    }

    public HashMap<String, String> toHashMap() {return null;}

}
