/*
 * Builds one analytics record through chained calls and sends it as a view or an event. type(),
 * name(), category() and secondCategory() each create a fresh inner part bound to this builder.
 * Each part's methods fill it in and return either the part itself (Category, so text can keep
 * being appended) or the builder, so one expression can run through to log(). log() reads the
 * parts' fields directly and passes their text to AnalyticsWrapper.
 */
package com.adobe.analytics.Analytics;

public class AnalyticsBuilder {

    private Type type;
    private Name name;
    private Category category;
    private Category secondCategory;

    public Type type() {
        type = new Type(this);
        return type;
    }

    public Name name() {
        name = new Name(this);
        return name;
    }

    public Category category() {
        category = new Category(this);
        return category;
    }

    public Category secondCategory() {
        secondCategory = new Category(this);
        return secondCategory;
    }

    /**
     * Shares the one Category object rather than copying it, so text appended to either one
     * afterwards shows up in both. If called before category(), it takes whatever category holds
     * at that moment, which may be null.
     */
    public AnalyticsBuilder secondCategoryIsSameAsCategory() {
        secondCategory = category;
        return this;
    }

    /**
     * Does nothing unless type(), name() and category() have all been called. A missing second
     * category is sent as null, and neither branch passes extra data.
     */
    public void log() {
        if (type == null || name == null || category == null) return;
        switch (type.type) {
            case VIEW:
                AnalyticsWrapper.logView(
                        name.name,
                        category.category.toString(),
                        (secondCategory != null) ? secondCategory.category.toString() : null,
                        null
                );
                break;
            case EVENT:
                AnalyticsWrapper.logEvent(
                        name.name,
                        category.category.toString(),
                        (secondCategory != null) ? secondCategory.category.toString() : null,
                        null
                );
                break;
        }
    }

    public class Type {

        private AnalyticsBuilder builder;
        private TypeEnum type;

        public Type(AnalyticsBuilder builder) {
            this.builder = builder;
        }

        public AnalyticsBuilder view() {
            this.type = TypeEnum.VIEW;
            return builder;
        }

        public AnalyticsBuilder event() {
            this.type = TypeEnum.EVENT;
            return builder;
        }
    }

    public class Name {
        private AnalyticsBuilder builder;
        /**
         * Starts empty, so a Name that never gets login() or logout() is logged with an empty
         * name.
         */
        private String name = "";

        public Name(AnalyticsBuilder builder) {
            this.builder = builder;
        }

        public AnalyticsBuilder logout() {
            name = "Logout";
            return builder;
        }
        public AnalyticsBuilder login() {
            name = "Login";
            return builder;
        }


    }

    public class Category {
        private AnalyticsBuilder builder;
        /**
         * Each chained call appends with no separator, so colon() has to be placed between the
         * words: ims().colon().login().colon().success() gives IMS:Login:Success.
         */
        private StringBuilder category;

        public Category(AnalyticsBuilder builder) {
            this.builder = builder;
            this.category = new StringBuilder();
        }

        public Category colon() {
            category.append(":");
            return this;
        }

        public Category ims() {
            category.append("IMS");
            return this;
        }

        public Category facebook() {
            category.append("Facebook");
            return this;
        }

        public Category google() {
            category.append("Google");
            return this;
        }

        public Category apple() {
            category.append("Apple");
            return this;
        }

        public Category login() {
            category.append("Login");
            return this;
        }

        public Category logout() {
            category.append("Logout");
            return this;
        }

        public Category success() {
            category.append("Success");
            return this;
        }

        public Category failure() {
            category.append("Failure");
            return this;
        }

        public Category cancel() {
            category.append("Cancel");
            return this;
        }

        /**
         * Only hands back the builder. The text needs no final step, because log() reads the
         * StringBuilder at the moment it runs.
         */
        public AnalyticsBuilder build() {
            return builder;
        }

    }

    enum TypeEnum {
        VIEW,
        EVENT
    }
}
