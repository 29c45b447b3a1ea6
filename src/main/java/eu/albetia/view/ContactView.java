/*
 * Declares ContactView, an empty class with no fields, methods or behaviour.
 */
package eu.albetia.view;

public class ContactView {}
