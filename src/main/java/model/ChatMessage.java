/*
 * Plain data holder: public mutable fields, with no constructor logic and no validation.
 */
package model;

/**
 * A board category as getBoardCategories lists it: its id and its name.
 */
public class ChatMessage {
    public int id;
    public String name;
}
