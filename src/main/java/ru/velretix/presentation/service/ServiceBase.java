/*
 * Empty base type with no members, which ApplicationServiceListener extends.
 */
package ru.velretix.presentation.service;

public class ServiceBase {
}
