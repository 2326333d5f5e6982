/*
 * Empty serializable type that declares no fields or methods.
 */
package com.sytaza.util.threads;

import java.io.Serializable;

public class CallbackResponse implements Serializable{
}
