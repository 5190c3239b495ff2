/*
 * XML-mapped user record under the root element user, held in public fields; only login is
 * required, and the other elements stay null when absent.
 */
package com.calravel.rbm.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "user", strict = false)
public class User {

    public User() {
    }

    /**
     * Has no required flag, so Simple XML rejects a user document without login.
     */
    @Element(name = "login")
    public String login;

    @Element(name = "password", required = false)
    public String password;

    @Element(name = "password-confirmation", required = false)
    public String passwordConfirmation;

    @Element(name = "firstname", required = false)
    public String firstName;

    @Element(name = "lastname", required = false)
    public String lastName;

    @Element(name = "email", required = false)
    public String email;

    /**
     * An Integer, so a missing station id stays null instead of 0.
     */
    @Element(name = "default-station-id", required = false)
    public Integer defaultStationId;
    @Element(name = "membership-station-id", required = false)
    public Integer membershipStationId;

    @Element(name = "address-1", required = false)
    public String address1;

    @Element(name = "address-2", required = false)
    public String address2;

    @Element(name = "city", required = false)
    public String city;

    @Element(name = "zip", required = false)
    public String zip;

    @Element(name = "state", required = false)
    public String state;

    @Element(name = "minimum-listening-time-between-audio-inserts", required = false)
    public Integer minimumListeningTime;
}
