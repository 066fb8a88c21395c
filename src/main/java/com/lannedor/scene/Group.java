package com.lannedor.scene;

/** Nodes placed together: moving, rotating or hiding the group does it to them all. */
public class Group extends Node {
}
