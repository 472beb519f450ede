// Stand-in for the Bukkit/Spigot 1.21 server API (not the real one): just what DartPages calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

public class BookMeta extends ItemMeta {

    private String title;
    private String author;
    private List<BaseComponent[]> pages = new ArrayList<>();

    public BookMeta() {
    }

    private BookMeta(BookMeta other) {
        super(other);
        title = other.title;
        author = other.author;
        pages = new ArrayList<>(other.pages);
    }

    @Override
    public BookMeta copy() {
        return new BookMeta(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Gives the live list of component pages; Bukkit's getPages gives the pages as strings, and
     * its spigot().getPages() gives the components.
     */
    public List<BaseComponent[]> getPages() {
        return pages;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** The component side of the book's pages. */
    public class Spigot {

        public void setPages(List<BaseComponent[]> pages) {
            BookMeta.this.pages = new ArrayList<>(pages);
        }
    }
}
