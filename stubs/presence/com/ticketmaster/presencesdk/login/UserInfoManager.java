// Stand-in for the Ticketmaster Presence SDK: the signed-in member.
package com.ticketmaster.presencesdk.login;

public class UserInfoManager {
    public static class MemberInfo {
        private final String memberId;
        private final String email;
        private final String firstName;
        private final String lastName;

        public MemberInfo(String memberId, String email, String firstName, String lastName) {
            this.memberId = memberId;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public String getMemberId() { return memberId; }

        public String getEmail() { return email; }

        public String getFirstName() { return firstName; }

        public String getLastName() { return lastName; }
    }
}
