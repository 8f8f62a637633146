package org.dalnovan.common.web.controller;

/**
 * Stand-in for the superclass of the same name in the maker's common web library, which no
 * registry serves. The documentation controllers call nothing of it, so it is empty.
 */
public abstract class BroadleafAbstractController {
}
