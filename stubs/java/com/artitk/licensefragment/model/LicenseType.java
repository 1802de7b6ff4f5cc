/*
 * Stand-in for LicenseFragment's LicenseType (com.artitk.licensefragment, not served): the
 * licences that are written out from a year and an owner.
 */
package com.artitk.licensefragment.model;

public enum LicenseType {

    APACHE_LICENSE_20("Licensed under the Apache License, Version 2.0 (the \"License\");\n"
            + "you may not use this file except in compliance with the License.\n"
            + "You may obtain a copy of the License at\n\n"
            + "   http://www.apache.org/licenses/LICENSE-2.0\n\n"
            + "Unless required by applicable law or agreed to in writing, software\n"
            + "distributed under the License is distributed on an \"AS IS\" BASIS,\n"
            + "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n"
            + "See the License for the specific language governing permissions and\n"
            + "limitations under the License.");

    private final String notice;

    LicenseType(String notice) {
        this.notice = notice;
    }

    String text(String year, String owner) {
        String holder = (year + " " + owner).trim();
        return holder.isEmpty() ? notice : "Copyright (C) " + holder + "\n\n" + notice;
    }
}
