/*
 * Process-wide singleton map from entity id to ConstructedArticle. put replaces any earlier
 * article with the same id, get returns null for an id never put, and both are synchronized on the
 * instance. Nothing is removed, so entries live as long as the process.
 */
package me.dwnld.articles;

import java.util.HashMap;

import me.dwnld.core.models.article_elements.ConstructedArticle;

/**
 * In-memory cache of the constructed articles received this run, by entity id.
 */
public class ConstructedArticleBin {

    private static ConstructedArticleBin instance;

    private final HashMap<String, ConstructedArticle> articles = new HashMap<>();

    private ConstructedArticleBin() {
    }

    public static synchronized ConstructedArticleBin getInstance() {
        if (instance == null) {
            instance = new ConstructedArticleBin();
        }
        return instance;
    }

    public synchronized void put(String entityId, ConstructedArticle constructedArticle) {
        articles.put(entityId, constructedArticle);
    }

    public synchronized ConstructedArticle get(String entityId) {
        return articles.get(entityId);
    }
}
