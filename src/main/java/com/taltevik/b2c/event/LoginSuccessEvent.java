/*
 * Has no fields, so only its type carries meaning.
 */
package com.taltevik.b2c.event;

public class LoginSuccessEvent {
}
