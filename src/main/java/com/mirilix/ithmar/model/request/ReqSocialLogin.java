package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * Body for the social login call; nothing fills it yet.
 */
public class ReqSocialLogin implements Serializable {
}
