/*
 * Plain holder for a user's first name, last name and email, with Moshi's no-argument constructor
 * and one getter and setter per field; nothing is validated or defaulted, so any field left unset
 * stays null.
 */
package com.obvizo.musclematics.rest.model;

/**
 * Body and data of PUT user/profile.
 */
public class ProfileDetailResponse
{
    private String firstName;

    private String lastName;

    private String email;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public ProfileDetailResponse()
    {
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
