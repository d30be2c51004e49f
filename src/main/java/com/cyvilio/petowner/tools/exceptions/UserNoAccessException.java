/*
 * Checked exception, so throwing methods must declare it; it carries an optional message.
 */
package com.cyvilio.petowner.tools.exceptions;

public class UserNoAccessException extends Exception{


    public UserNoAccessException(){
        super();
    }
    public UserNoAccessException(String message){
        super(message);
    }

}
