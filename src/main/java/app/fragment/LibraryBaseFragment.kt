package app.fragment

import androidx.fragment.app.m_2

/**
 * Abstract base that declares no members, so subclasses get only what m_2 provides.
 */
abstract class LibraryBaseFragment : m_2()
