/*
 * Declares an empty class with no fields or methods, so instances carry no state or behaviour.
 */
package com.quasaria.email;

public class QuasariaEmail
{
}
