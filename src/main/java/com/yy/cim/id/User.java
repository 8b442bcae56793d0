package com.yy.cim.id;

/** A user: the current one (Me) or another (Fellow). */
public interface User extends Identifiable {
}
