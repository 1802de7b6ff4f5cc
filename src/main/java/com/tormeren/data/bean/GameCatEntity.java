package com.tormeren.data.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;
import java.util.Objects;

/**
 * A game category, cached locally; idDB is the stored ID, id and title come from the server.
 */
@Entity
public class GameCatEntity implements Serializable {
    @Id
    public long idDB;
    public String id;
    public String title;

    /**
     * Equality skips idDB, so a stored category and a freshly fetched one with the same content
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameCatEntity that = (GameCatEntity) o;
        // Two entries with the same id and title but a different idDB are equal, so a set keeps
        // only one.
        return Objects.equals(id, that.id) && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals; keep the two in step.
        return Objects.hash(id, title);
    }
}
